/*
 * Runs a small toolbar window in which a service-desk executive logs in, watches the waiting
 * queue, and calls, pauses, transfers and closes customer attentions against a remote server. The
 * constructor reads settings and logs the user in, then starts a QueueStatus poller, a websocket
 * push channel and Swing timers. update() takes notifications from both QueueStatus and
 * FrontOffice, repaints the queue figures and may auto-call the next customer. Menu handlers open
 * modal dialogs or run SwingWorkers whose done() returns to the event thread. The status field,
 * the current attention and the inCallNext flag are shared by all these paths, and setAvailable,
 * setAttention and setPause keep the menus in step with them.
 */
package cl.sst.qcm.client;

import cl.sst.qcm.utl.Configuration;
import cl.sst.qcm.utl.FrontOffice;
import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.utl.Msg;
import cl.sst.qcm.utl.QMSWs;
import cl.sst.qcm.utl.QueueStatus;
import cl.sst.qcm.utl.Rellamado;
import cl.sst.qcm.utl.SstSession;
import cl.sst.qcm.utl.Xml2Vo;
import cl.sst.qcm.vo.AttentionVO;
import cl.sst.qcm.vo.ConductVO;
import cl.sst.qcm.vo.QueueVO;
import cl.sst.qcm.vo.ReasonPauseVO;
import cl.sst.qcm.vo.ReasonVisitVO;
import cl.sst.qcm.vo.UserVO;
import cl.sst.qms.websocket.UpdateWs;
import cl.sst.tools.WindowsReg;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.ConnectException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registers itself as an Observer on two sources: the FrontOffice built after login and the
 * QueueStatus poller. update() tells them apart by reference identity, so each source needs its
 * own branch there.
 */
public class PrincipalDialog extends javax.swing.JDialog implements Observer {
    
    SstSession session = new SstSession();
    Functions fx = null;
    Transacctions tx = new Transacctions();
    Xml2Vo xml2vo = new Xml2Vo();
    /**
     * Latch flags that let the queue-wait warning and error popups fire only once per crossing.
     * update() clears both only when the average wait drops back to or below the warning
     * threshold.
     */
    boolean msgSegWaitQueueWarning = false;
    boolean msgSegWaitQueueError = false;
    /**
     * Guards the body of the periodic update so that a notification arriving while one is still
     * being processed does nothing. It is reset at the end of that body and in its catch.
     */
    boolean inCall = false;
    /**
     * True from the moment nextClient launches a server call until llamarSiguiente's finally
     * block. While it is true, further nextClient calls skip starting a second request.
     */
    boolean inCallNext = false;
    /**
     * Earliest moment at which the "clients waiting" reminder may fire again. It starts one minute
     * after startup and moves one minute ahead each time the reminder is shown.
     */
    Calendar nextMsgClientsInQueue;
    /**
     * Server clock minus local clock, in milliseconds, added to local time wherever elapsed
     * attention time is shown. Example: server at 10:00:05 and PC at 10:00:00 give 5000, so the
     * client timer runs 5 s ahead of the local clock.
     */
    long diferenceTimeServer = 0;
    /**
     * Exit attempts left before the exit handler offers to quit without talking to the server.
     * Each attempt that reaches the logout call, or fails to finish the current attention, takes
     * one off; declining the forced exit sets it back to 3.
     */
    int countExit = 3;
    /**
     * Sound played with the "clients waiting" reminder. It stays null when audio is disabled or
     * cannot be loaded, and update() checks for null before playing.
     */
    Clip clip;
    boolean audioEnabled = false;
    boolean trayIconEnabled = false;
    /**
     * Background poller for queue figures, created in the constructor after login. Many handlers
     * stop it while a dialog or call is in progress and restart it in a finally block.
     */
    QueueStatus queueStatus = null;
    private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Registry location under which the constructor stores VERSION, SYSTEMID and SYSTEMEXE, and
     * only on Windows. VERSION is also passed to the about dialog.
     */
    private final String REGPATH = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Syst\\SST-QMS";
    private final String REGPATHUPDATE = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Syst\\SST-Update";
    private final String VERSION = "2.7.0";
    private final String SYSTEMID = "Qms Executive";
    private final String SYSTEMEXE = "QMSe.exe";
    private FrontOffice fo;
    /**
     * Recall settings object. It is replaced by the one returned from the login dialog and updated
     * with auto-call values on every poll, then handed to NextDialog.
     */
    private Rellamado recall = new Rellamado();
    /**
     * Whether closing an attention shows FinishDialog (true) or finishes it directly through the
     * server (false). It is read from the ini file at startup and may later be overridden and
     * written back by update().
     */
    private boolean finishDialog = true;
    private boolean internalCode = true;
    /**
     * Machine addresses from Functions.getMACs(). They are sent with most server transactions and
     * shown in the about dialog, so they are read before about() runs.
     */
    private String MACS = "";
    /**
     * Static locks, so every instance of the class shares them. lockActivity stops activity calls
     * from overlapping and lockBackgroud stops periodic update bodies from overlapping; both use
     * tryLock, so a busy lock means the work is skipped, not queued.
     */
    private static final Lock lockActivity = new ReentrantLock();
    private static final Lock lockBackgroud = new ReentrantLock();
    /**
     * Lookup lists that TaskLoadParameters.done() clears and refills in place. reasonsList is also
     * refetched synchronously through getMotivos whenever a handler finds it empty.
     */
    private List<UserVO> medicosList = new ArrayList<UserVO>();
    private List<ReasonPauseVO> reasonsPauseList = new ArrayList<ReasonPauseVO>();
    private List<ReasonVisitVO> reasonsList = new ArrayList<ReasonVisitVO>();
    private List<QueueVO> queuesList = new ArrayList<QueueVO>();
    private List<ConductVO> conductsList = new ArrayList<ConductVO>();
    private Configuration config = new Configuration();
    
    /** Creates new form PrincipalDialog */
    public PrincipalDialog( Frame parent, boolean modal,final String[] args) {
        // Start-up order matters here. Look and feel and decoration are applied before
        // initComponents packs the window, then logging, MACs, proxy and login follow. Only after
        // login does executive exist for FrontOffice, the server time difference, the locale, the
        // poller and the menu profile. Any exception in the main block ends the process.
        super(parent, modal);

        // A failure to apply the system look and feel is ignored, and the default look and feel
        // stays.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception e) {
        }
        // These defaults are set before initComponents creates the popup menu and its items, so
        // those components pick up the white, opaque background.
        UIDefaults ui = UIManager.getLookAndFeelDefaults();
        ui.put("PopupMenu.background", Color.WHITE);
        ui.put("Menu.background", Color.WHITE);
        ui.put("Menu.opaque", true);
        ui.put("MenuItem.background", Color.WHITE);
        ui.put("MenuItem.opaque", true);


        // Both flags default to true. Only the literal value "no" (any case) turns them off, and a
        // missing key or unloaded config leaves the default.
        boolean onTop = true;
        boolean undecorated = true;
        try {
            // If loading fails, only a console line is printed. Each later getValue call then
            // fails on its own and falls back to its local default.
            config.load();
        }catch(Exception e1){
            System.out.println("No puede cargar archivo de configuracion");
        }
        try{
         try {
                onTop = !config.getValue("config","onTop").equalsIgnoreCase("no");
            } catch (Exception e1) {

            }
        setAlwaysOnTop(onTop);
        try {
                undecorated = !config.getValue("config","undecorated").equalsIgnoreCase("no");
            } catch (Exception e1) {

            }
        // setUndecorated must run while the dialog is not yet displayable, which is why it comes
        // before initComponents calls pack().
        setUndecorated(undecorated);
        }catch(Exception e1){
            System.out.println("Problemas con carga de propiedades undecorated" + e1.getMessage());
        }
        
        
        initComponents();
        try {
             try {
                    // Logging is configured from qms.properties in the working directory. If
                    // configure throws, the path is printed and the process exits.
                    PropertyConfigurator.configure(System.getProperty("user.dir").concat(File.separator).concat("qms.properties"));
             } catch (Exception e1) {
                System.out.println(" File no exists " + System.getProperty("user.dir").concat(File.separator).concat("qms.properties"));
                System.exit(0);
             }

            fx = new Functions();

            // The window is positioned and MACS read before about() opens, because the about
            // dialog displays MACS.
            paintCenterScreen();
            MACS = fx.getMACs();
            about();

            // Turns off persistent HTTP connections for the JVM's URL-based HTTP client, so each
            // request opens its own connection.
            System.setProperty("http.keepAlive", "false");
            log.info(System.getProperty("java.version"));
            if(log.isDebugEnabled()) log.debug("Inicializando modulo ejecutiva");


            // Registrando clave de sistema en windows
            if (System.getProperty("os.name").toLowerCase().contains("win")) {
                try {
                    if(log.isDebugEnabled()) log.debug("Registrando clave de Sistema");
                    // Regsitro de Sistema QMS.exe
                    WindowsReg reg = new WindowsReg();
                    reg.setValue(REGPATH, "version", VERSION, WindowsReg.REG_SZ);
                    reg.setValue(REGPATH, "id", SYSTEMID, WindowsReg.REG_SZ);
                    reg.setValue(REGPATH, "exe", SYSTEMEXE, WindowsReg.REG_SZ);
                    // Leo ruta del SST-Upadate system
                    reg.getValue(REGPATHUPDATE, "path", WindowsReg.REG_SZ);
                    reg = null;
                } catch (Exception ex) {
                    if(log.isDebugEnabled()) log.debug("No es posible ejecutar Herramienta de Registro", ex);
                }
            }


            // Info de Proxy para ser setteado en el equipo
            try {
                // Proxy settings apply only when proxy.enabled parses as true. The exclusion list
                // is converted from commas to the '|' separator that http.nonProxyHosts expects:
                // "a.local,b.local" becomes "a.local|b.local". Any missing key lands in the catch
                // and leaves a direct connection.
                boolean useProxy = Boolean.parseBoolean(config.getValue("proxy", "enabled"));
                if (useProxy) {
                    String mHost = config.getValue("proxy", "host");
                    String mPort = config.getValue("proxy", "port");
                    String mHostExclude = config.getValue("proxy", "noProxyHostList").replace(",", "|");
                    if (log.isInfoEnabled()) {
                        log.info("Seteando valores de proxy host " + mHost + " port " + mPort + "\nSe excluyen host " + mHostExclude);
                    }

                    System.getProperties().put("http.proxyHost", mHost);
                    System.getProperties().put("http.proxyPort", mPort);
                    System.getProperties().put("http.nonProxyHosts", mHostExclude);
                } else {
                    if (log.isInfoEnabled()) {
                        log.info("Conexion directa sin utilizar proxy");
                    }
                }

            } catch (Exception e1) {
                log.warn("No puede setear claves de proxy");
            }


            // Obtencion de parametro de argmento.
            String username = "";
            // Takes the user name from any argument containing "--u=", and the text after the
            // first '=' wins. "--u=jdoe" gives "jdoe". "--u=" splits into a single element,
            // indexing [1] throws, and the name stays empty. A later matching argument overrides
            // an earlier one.
            try {
                if (args.length > 0) {
                    for (String string : args) {
                        if (string.indexOf("--u=") > -1) {
                            username = string.split("=")[1];
                        }

                    }
                }
            } catch (Exception e1) {
                username = "";
            }

            // connected is false on entry, so the login dialog always runs here. loginUsername
            // ends the process if the login is not valid, so executive is set from this point on.
            if (!connected) {
                loginUsername(username);
            }
            
            // FrontOffice is created only after login. Its update forwarding starts off and is
            // switched on by setAttention while a customer is being served.
            fo = new FrontOffice();
            fo.addObserver(this);
            fo.setUpdateObs(false);

            // Calcula diferencia de tiempo entre servidor y PC
            Calendar now = new GregorianCalendar();
            // The offset is server time minus local time, from the login reply. Equal instants
            // give 0; otherwise a server 2 s behind the PC gives -2000.
            if (this.executive.getDateServer().compareTo(now) == 0) {
                diferenceTimeServer = 0;
            } else {
                diferenceTimeServer = this.executive.getDateServer().getTime().getTime() - now.getTime().getTime();
            }
            if(log.isDebugEnabled()) log.debug(new StringBuilder().append(" Calcula diferencia de tiempo entre equipo y servidor branch en ").append(diferenceTimeServer).append(" milisegundos (").append(7199).append(" segundos )").toString());

            // Carga lenguaje de usuario
            Locale.setDefault(new Locale(this.executive.getPreferenceLan()));
            if(log.isDebugEnabled()) log.debug(" Carga lenguaje de Usuario en  " + this.executive.getPreferenceLan());

            // The tray icon is used only when config.trayIcon is "yes" and the platform supports a
            // system tray; otherwise messages go through Msg dialogs.
            try{trayIconEnabled = config.getValue("config", "trayIcon").equalsIgnoreCase("yes");} catch(Exception ex){ trayIconEnabled = false;}
            if (SystemTray.isSupported() && trayIconEnabled) {
                if(log.isDebugEnabled()) log.debug(" Cargando Icono de Sistema (Tray Icon) ");
                paintTrayIcon();
            } else {
                if (SystemTray.isSupported()) {
                    if(log.isDebugEnabled()) log.debug(" Sistema no soporta Icono de Sistema (Tray Icon)");
                } else {
                    if(log.isDebugEnabled()) log.debug(" Icono de Sistema (Tray Icon) deshabilitado por configuracion ");
                }
            }

            // Unlike the neighbouring keys, a failure reading config.audio ends the process.
            // finishDialog and internalCode fall back to true.
            try{audioEnabled = config.getValue("config", "audio").equalsIgnoreCase("yes");} catch(Exception ex){log.fatal(" No puede leer valores desde Ini File ",ex); System.exit(0);}
            try{finishDialog = config.getValue("config", "finishDialog").equalsIgnoreCase("true");} catch(Exception ex){ finishDialog = true;}
            try{internalCode = config.getValue("config", "internalCode").equalsIgnoreCase("true");} catch(Exception ex){ internalCode = true;}


            // When onTop is set, a 10-second timer keeps re-asserting always-on-top, so other
            // windows do not stay above the toolbar.
            if(onTop){
                timeOnTop = new javax.swing.Timer(10000, this.onTopTimerListener);
                timeOnTop.start();
            }

            

            if(log.isDebugEnabled()) log.debug(" Sistema carga audio " + audioEnabled);
            if (audioEnabled) {
                try {
                    // The wave file is loaded from the classpath into a Clip. Any failure leaves
                    // clip null, which disables the sound but not the beep.
                    AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(this.getClass().getResource("/cl/sst/qcm/client/sounds/level.wav"));
                    clip = AudioSystem.getClip();
                    clip.open(audioInputStream);
                } catch (Exception e) {
                    if(log.isInfoEnabled()) log.info(" No fue posible la carga del audio ", e);
                    clip = null;
                }

            }

            nextMsgClientsInQueue = Calendar.getInstance();
            // The first "clients waiting" reminder may fire no earlier than one minute after
            // start-up: now plus 60,000 ms.
            nextMsgClientsInQueue.setTimeInMillis( nextMsgClientsInQueue.getTime().getTime() + ( 1 * 60 * 1000 ));
            inCall = false;
            inCallNext = false;
            // Polling interval in seconds, 40 by default or when config.updateSeconds is missing
            // or not a base-10 integer.
            int secondsUpdate = 40;
            try {
                String sec = config.getValue("config", "updateSeconds");
                secondsUpdate = Integer.parseInt(sec, 10);
            } catch (Exception e) {
                secondsUpdate = 40;
            }

            
            // With a websocket in place, server pushes trigger immediate refreshes, so routine
            // polling is slowed to 300 seconds.
            if(!cWebSocketConnected) connectWebSocket();
            if(cWebSocketConnected) secondsUpdate = 300;


            // The interval is converted to milliseconds here: 40 becomes 40,000 and 300 becomes
            // 300,000.
            queueStatus = new QueueStatus(this.executive.getUsername(), this.executive.getOgnId(), 500L, secondsUpdate * 1000);
            queueStatus.addObserver(this);
            // Forces a first poll at once, so the queue labels fill without waiting a full
            // interval.
            queueStatus.executeNow();

            ticket.setText("");
            menuExecutive.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("menuExecutive") + this.executive.getName());

            // Runs TaskActivity once a minute for the logged-in user. nextClient stops this timer
            // while a call is pending and llamarSiguiente starts it again.
            timeActivity = new javax.swing.Timer(60000, this.activityTimerListener);
            timeActivity.start();

            // The per-customer stopwatch is created but not started. llamarSiguiente starts it
            // once a client is assigned, and setAvailable and setPause stop it.
            timeClient = new javax.swing.Timer(1000, this.clientTimerListener);
            if(timeClient.isRunning()) timeClient.stop();

            // loadProfile decides which menu items are visible. setAvailable then sets their
            // enabled state for a free executive; it needs fo and timeClient, which is why it runs
            // last.
            loadProfile();
            setAvailable();

            // The lookup lists are fetched in the background, so the window appears without
            // waiting for them. Handlers that need reasons fetch them on demand if the list is
            // still empty.
            TaskLoadParameters parsTask = new TaskLoadParameters(fx.getServerQMS(), 5000, 10000);
            parsTask.execute();


        } catch (Exception e) {
            log.error("Problema carga principal", e);
            System.exit(0);
        }
        // Because the dialog is modal, this call does not return until the dialog is hidden.
        setVisible(true);

    }



    /**
     * Static websocket client shared by every instance. cWebSocketConnected records whether one
     * was created, and the exit paths close it only when that flag is set.
     */
    static UpdateWs cWebSocket = null;
    boolean cWebSocketConnected = false;


    private boolean  connectWebSocket(){
        

        try {
            // Points the thread context class loader at the websocket class's loader, so code that
            // resolves classes through the context loader can find them.
            Thread.currentThread().setContextClassLoader(
                UpdateWs.class.getClassLoader()
            );
            String urlEnpoint = fx.getServerQMS();
            urlEnpoint = urlEnpoint + "/SstQCMSystemBranch/realtimeWs";

            if(!urlEnpoint.contains("http://") && !urlEnpoint.contains("https://") )
            urlEnpoint = "ws://" + urlEnpoint;
            else{
                if( urlEnpoint.contains("http://") ) urlEnpoint = urlEnpoint.replace("http://", "ws://");
                if( urlEnpoint.contains("https://") ) urlEnpoint = urlEnpoint.replace("https://", "wss://");
            }
            cWebSocket = new UpdateWs( new URI( urlEnpoint ) );

            
            cWebSocket.addMessageHandler(message -> {
                  log.info("WEBSOCKET *** llega mensaje : "+ message);
                  if(message.equalsIgnoreCase("update")) queueStatus.executeNow();
            });
            cWebSocketConnected = true;
            return true;
        } catch (Exception e) {
            System.out.println("Problemas al iniciar websocket chat");
            return false;
        }
    }


    // Timer Cronometro del cliente seleccionado
    ActionListener clientTimerListener = new ActionListener() {
        // Once a second, shows the time elapsed since cal, corrected by the server offset, as
        // HH:mm:ss and colours it by age. Elapsed milliseconds are added to a local-midnight base,
        // so 3,725,000 ms shows 01:02:05. Up to 15 minutes is normal, over 15 and up to 25 is a
        // warning, and beyond that is an error: 20 minutes (1200 s) is a warning.
        @Override
        public void actionPerformed(ActionEvent event) {
            try {
                // A null cal is replaced with the current time, so the display starts near zero
                // apart from the server offset.
                if (cal == null) {
                    cal = Calendar.getInstance();
                }
                Calendar now = new GregorianCalendar();
                Calendar dif = new GregorianCalendar();
                dif.set(1970, Calendar.FEBRUARY, 1, 0, 0, 0);
                // The division is done on long values before the result becomes a double, so
                // fractions are dropped: 1499 ms counts as 1 second.
                double difSegundos = (now.getTime().getTime() + (diferenceTimeServer) - cal.getTime().getTime()) / 1000;
                dif.setTimeInMillis(dif.getTime().getTime() + (now.getTime().getTime() + (diferenceTimeServer) - cal.getTime().getTime()));
                java.text.Format f = new java.text.SimpleDateFormat("HH:mm:ss");
                String fecha = f.format(dif.getTime());
                timerClient.setText(fecha);

                if (difSegundos <= 15 * 60) {
                    timerClient.setForeground(NORMAL);
                } else if( difSegundos > (15 * 60) && difSegundos <= (25 * 60)){
                    timerClient.setForeground(WARNING);
                } else{
                    timerClient.setForeground(mERROR);
                }

            } catch (Exception e) {
                log.error("Problemas", e);
            }
        }
    };

    // Timer Marca de Actividad
    ActionListener activityTimerListener = new ActionListener() {
        // Each tick starts a fresh worker. If the previous activity call still holds lockActivity,
        // the new one skips its request.
        @Override
        public void actionPerformed(ActionEvent event) {
            TaskActivity task = new TaskActivity();
            task.execute();
        }
    };
    
    // Timer para llamada de Alwaya on top
    ActionListener onTopTimerListener = new ActionListener() {
        // Re-applies always-on-top every tick; a failure is only logged at debug level.
        @Override
        public void actionPerformed(ActionEvent event) {
           if(log.isDebugEnabled()) log.debug("Lanza AlwaysOnTop ");
           try {setAlwaysOnTop(true);} catch (Exception e) {if(log.isDebugEnabled()) log.debug("Lanza AlwaysOnTop con problemas ", e);}
        }
        
    };

    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the popup menu, the seven status labels and their fixed layout. Most texts come
        // from the default-locale bundle, while menuRecurrent and menuTicket read the explicit
        // "_es" bundle.
        principalMenu = new javax.swing.JPopupMenu();
        menuExecutive = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JSeparator();
        menuNext = new javax.swing.JMenuItem();
        menuOther = new javax.swing.JMenuItem();
        menuPostAttention = new javax.swing.JMenuItem();
        menuInfo = new javax.swing.JMenuItem();
        menuTransfer = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        menuRecall = new javax.swing.JMenuItem();
        menuStraggler = new javax.swing.JMenuItem();
        menuSpecial = new javax.swing.JMenuItem();
        menuRecurrent = new javax.swing.JMenuItem();
        menuTicket = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        menuPause = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        menuAbout = new javax.swing.JMenuItem();
        menuExit = new javax.swing.JMenuItem();
        principalPanel = new javax.swing.JPanel();
        icon = new javax.swing.JLabel();
        timerQueue = new javax.swing.JLabel();
        countClients = new javax.swing.JLabel();
        timerClient = new javax.swing.JLabel();
        ticket = new javax.swing.JLabel();
        timerMaxQueue = new javax.swing.JLabel();
        nextBtn = new javax.swing.JLabel();

        principalMenu.setBackground(new java.awt.Color(255, 255, 255));

        menuExecutive.setBackground(new java.awt.Color(255, 255, 255));
        menuExecutive.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/greyscale_28.gif"))); // NOI18N
        menuExecutive.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuExecutiveActionPerformed(evt);
            }
        });
        principalMenu.add(menuExecutive);
        principalMenu.add(jSeparator4);

        menuNext.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/greyscale_3.gif"))); // NOI18N
        ResourceBundle bundle = ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization"); // NOI18N
        menuNext.setText(bundle.getString("menuNext")); // NOI18N
        menuNext.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuNextActionPerformed(evt);
            }
        });
        principalMenu.add(menuNext);

        menuOther.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/greyscale_10.gif"))); // NOI18N
        menuOther.setText(bundle.getString("menuOther")); // NOI18N
        menuOther.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuOtherActionPerformed(evt);
            }
        });
        principalMenu.add(menuOther);

        menuPostAttention.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/greyscale_21.gif"))); // NOI18N
        menuPostAttention.setText(bundle.getString("menuPostAttention")); // NOI18N
        menuPostAttention.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuPostAttentionActionPerformed(evt);
            }
        });
        principalMenu.add(menuPostAttention);

        menuInfo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/greyscale_23.gif"))); // NOI18N
        menuInfo.setText(bundle.getString("menuInfo")); // NOI18N
        menuInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuInfoActionPerformed(evt);
            }
        });
        principalMenu.add(menuInfo);

        menuTransfer.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/greyscale_7.gif"))); // NOI18N
        menuTransfer.setText(bundle.getString("menuTransfer")); // NOI18N
        menuTransfer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuTransferActionPerformed(evt);
            }
        });
        principalMenu.add(menuTransfer);
        principalMenu.add(jSeparator1);

        menuRecall.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/greyscale_9.gif"))); // NOI18N
        menuRecall.setText(bundle.getString("menuRecall")); // NOI18N
        menuRecall.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuRecallActionPerformed(evt);
            }
        });
        principalMenu.add(menuRecall);

        menuStraggler.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/greyscale_20.gif"))); // NOI18N
        menuStraggler.setText(bundle.getString("menuStraggler")); // NOI18N
        menuStraggler.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuStragglerActionPerformed(evt);
            }
        });
        principalMenu.add(menuStraggler);

        menuSpecial.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/greyscale_13.gif"))); // NOI18N
        menuSpecial.setText(bundle.getString("menuSpecial")); // NOI18N
        menuSpecial.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuSpecialActionPerformed(evt);
            }
        });
        principalMenu.add(menuSpecial);

        menuRecurrent.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/greyscale_38.gif"))); // NOI18N
        ResourceBundle bundle1 = ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization_es"); // NOI18N
        menuRecurrent.setText(bundle1.getString("menuRecurrent")); // NOI18N
        menuRecurrent.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuRecurrentActionPerformed(evt);
            }
        });
        principalMenu.add(menuRecurrent);

        menuTicket.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/greyscale_40.gif"))); // NOI18N
        menuTicket.setText(bundle1.getString("menuTicket")); // NOI18N
        menuTicket.setToolTipText(bundle1.getString("menuTicket")); // NOI18N
        menuTicket.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuTicketActionPerformed(evt);
            }
        });
        principalMenu.add(menuTicket);
        principalMenu.add(jSeparator2);

        menuPause.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/greyscale_33.gif"))); // NOI18N
        menuPause.setText(bundle.getString("menuPause")); // NOI18N
        menuPause.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuPauseActionPerformed(evt);
            }
        });
        principalMenu.add(menuPause);
        principalMenu.add(jSeparator3);

        menuAbout.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/greyscale_18.gif"))); // NOI18N
        menuAbout.setText(bundle.getString("menuAbout")); // NOI18N
        menuAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuAboutActionPerformed(evt);
            }
        });
        principalMenu.add(menuAbout);

        menuExit.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/greyscale_12.gif"))); // NOI18N
        menuExit.setText(bundle.getString("menuExit")); // NOI18N
        menuExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuExitActionPerformed(evt);
            }
        });
        principalMenu.add(menuExit);

        // Closing the window does nothing, so the process is ended only through the exit handlers,
        // which first try to log out on the server.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(bundle.getString("principalName")); // NOI18N
        setAlwaysOnTop(true);
        setResizable(false);

        principalPanel.setBackground(new java.awt.Color(255, 255, 255));
        principalPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        icon.setFont(new java.awt.Font("Tahoma", 1, 8));
        icon.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        icon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/eGreen.JPG"))); // NOI18N
        icon.setText(bundle.getString("statusAvailable")); // NOI18N
        icon.setToolTipText(bundle.getString("principalMenuTTT")); // NOI18N
        icon.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(102, 102, 102)));
        // The status icon opens the popup both through Swing's popup trigger and through the
        // left-click handler, which shows it 10 px below the icon's top edge.
        icon.setComponentPopupMenu(principalMenu);
        icon.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                iconMouseClicked(evt);
            }
        });

        timerQueue.setFont(new java.awt.Font("Tahoma", 1, 11));
        timerQueue.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        timerQueue.setToolTipText(bundle.getString("principalTimeQueueTTT")); // NOI18N
        timerQueue.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(102, 102, 102)));

        countClients.setFont(new java.awt.Font("Tahoma", 1, 11));
        countClients.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        countClients.setToolTipText(bundle.getString("principalCountClientsTTT")); // NOI18N
        countClients.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(102, 102, 102)));

        timerClient.setFont(new java.awt.Font("Tahoma", 1, 11));
        timerClient.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        timerClient.setToolTipText(bundle.getString("principalTimerTTT")); // NOI18N
        timerClient.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(102, 102, 102)));

        ticket.setFont(new java.awt.Font("Tahoma", 1, 11));
        ticket.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        ticket.setToolTipText(bundle.getString("principalTicketTTT")); // NOI18N
        ticket.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(102, 102, 102)));

        timerMaxQueue.setFont(new java.awt.Font("Tahoma", 1, 11));
        timerMaxQueue.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        timerMaxQueue.setToolTipText(bundle.getString("principalTimeMaxQueueTTT")); // NOI18N
        timerMaxQueue.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(102, 102, 102)));

        nextBtn.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        nextBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/callNextgif.gif"))); // NOI18N
        nextBtn.setToolTipText(bundle.getString("menuNext")); // NOI18N
        nextBtn.setFocusable(false);
        nextBtn.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        // The call-next label does not inherit the panel's popup menu, so clicks on it only
        // request the next client.
        nextBtn.setInheritsPopupMenu(false);
        nextBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                nextBtnMouseClicked(evt);
            }
        });

        javax.swing.GroupLayout principalPanelLayout = new javax.swing.GroupLayout(principalPanel);
        principalPanel.setLayout(principalPanelLayout);
        // Column widths are fixed preferred sizes (91, 70, 70, 40, 60, 70 and 21 px plus gaps)
        // inside a panel pinned to 465 px, and every row is 21 px high.
        principalPanelLayout.setHorizontalGroup(
            principalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(principalPanelLayout.createSequentialGroup()
                .addComponent(icon, javax.swing.GroupLayout.PREFERRED_SIZE, 91, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(timerQueue, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(timerMaxQueue, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(countClients, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ticket, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(timerClient, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nextBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        principalPanelLayout.setVerticalGroup(
            principalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(icon, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(timerQueue, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(timerMaxQueue, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(countClients, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(ticket, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(timerClient, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(nextBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(principalPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 465, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(principalPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    
    /**
     * Shares its pattern with the other dialog handlers: build a modal dialog, pass the executive,
     * load it, center it, and show it, which blocks until it closes. Success is then reported and
     * the dialog is disposed in finally. Centering on a 1920×1080 screen with a 400×300 dialog
     * puts it at (760, 390).
     */
    private void menuSpecialActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuSpecialActionPerformed
        SpecialDialog specialD = null;
        try{
            specialD = new SpecialDialog(new JFrame(),true);
            specialD.executive = executive;
            specialD.load();
            specialD.pack();
            Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension ventana = specialD.getSize();
            specialD.setLocation((pantalla.width - ventana.width) / 2,(pantalla.height - ventana.height) / 2);
            specialD.setVisible(true);
            if(specialD.isSuccess()) Msg.messageOk(this, "special.ok", "special.Title");
        }catch(Exception e){
            log.error("Problema", e);
        }finally{
            specialD.dispose();
            specialD = null;
        }
    }//GEN-LAST:event_menuSpecialActionPerformed

    /**
     * Asks for confirmation, then runs the post-attention request off the event thread. The wait
     * cursor set here is cleared by respuestaPost in its finally block.
     */
    private void menuPostAttentionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuPostAttentionActionPerformed
        int n = Msg.messageYesNo(this, "postAttentionQuery", "postAttentionTitle");
        if(n != JOptionPane.OK_OPTION) return;
        try {
            if(log.isDebugEnabled()) log.debug(" Llamando a PostAtencion ");
            PrincipalDialog.TaskPostAt taskPost = new PrincipalDialog.TaskPostAt();
            taskPost.execute();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } catch (Exception ex) {
            log.error(" Problemas en Llamado de PosAtencion",ex);
            Msg.messageOk(this, "postAttentionNOk", "postAttentionTitle");
        }
    }//GEN-LAST:event_menuPostAttentionActionPerformed

    /**
     * Shows the logged-in executive's details in a modal dialog, and nothing is changed on return.
     */
    private void menuExecutiveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuExecutiveActionPerformed
        InfoExecutiveDialog infoExeD = null;
        try{
            infoExeD = new InfoExecutiveDialog(new JFrame(),true);

            infoExeD.pack();
            Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension ventana = infoExeD.getSize();
            infoExeD.setLocation((pantalla.width - ventana.width) / 2,(pantalla.height - ventana.height) / 2);
            infoExeD.loadData(this.executive);
            infoExeD.setVisible(true);
        }catch(Exception e){
            log.error("menuExecutiveActionPerformed",e);
        }finally{
            infoExeD.dispose();
            infoExeD = null;
        }
    }//GEN-LAST:event_menuExecutiveActionPerformed

    private void menuRecallActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuRecallActionPerformed
        RecallDialog recallD = null;
        try{
            recallD = new RecallDialog(new JFrame(),true);
            recallD.executive = executive;
            recallD.load();
            recallD.pack();
            Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension ventana = recallD.getSize();
            recallD.setLocation((pantalla.width - ventana.width) / 2,(pantalla.height - ventana.height) / 2);
            recallD.setVisible(true);
             if(recallD.isSuccess()) Msg.messageOk(this, "recallOk", "recallTitle");
        }catch(Exception e){
            log.error("menuRecallActionPerformed",e);
        }finally{
            recallD.dispose();
            recallD = null;
        }
    }//GEN-LAST:event_menuRecallActionPerformed

    private void menuStragglerActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuStragglerActionPerformed
        StragglerDialog stragglerD = null;
        try{
            stragglerD = new StragglerDialog(new JFrame(),true);
            stragglerD.executive = executive;
            stragglerD.load();
            stragglerD.pack();
            Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension ventana = stragglerD.getSize();
            stragglerD.setLocation((pantalla.width - ventana.width) / 2,(pantalla.height - ventana.height) / 2);
            stragglerD.setVisible(true);
            if(stragglerD.isSuccess()) Msg.messageOk(this, "StrangglerOk", "StrangglerTitle");
        }catch(Exception e){
            log.error("menuStragglerActionPerformed",e);
        }finally{
            stragglerD.dispose();
            stragglerD = null;
        }
    }//GEN-LAST:event_menuStragglerActionPerformed

    /**
     * If the dialog reports that another reason was assigned, its attention replaces the current
     * one, so later finish and info dialogs see the updated values.
     */
    private void menuOtherActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuOtherActionPerformed
        OtherReasonDialog otherD = null;
        try{
            otherD = new OtherReasonDialog(new JFrame(),true);
            otherD.pack();
            Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension ventana = otherD.getSize();
            otherD.setLocation((pantalla.width - ventana.width) / 2,(pantalla.height - ventana.height) / 2);
            otherD.executive = executive;
            otherD.attention = attention;
            // Reasons are fetched synchronously on the event thread only when the background load
            // has not filled them yet.
            if(reasonsList == null || reasonsList.size() == 0) reasonsList = getMotivos();
            otherD.loadReasons(reasonsList);
            otherD.setVisible(true);
            if(otherD.isAsignOther()){
                this.attention = otherD.attention;
                Msg.messageOk(this, "otherDialogMessageOther", "otherDialogTitle");
            }
        }catch(Exception e){
            log.error("menuOtherActionPerformed",e);
        }finally{
            otherD.dispose();
            otherD = null;
        }
    }//GEN-LAST:event_menuOtherActionPerformed

    /**
     * Passes the server offset along with the attention, so the dialog can show times consistent
     * with the main timer.
     */
    private void menuInfoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuInfoActionPerformed
        InfoDialog infoD = null;
        try{
            infoD = new InfoDialog(new JFrame(),true);
            infoD.pack();
            Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension ventana = infoD.getSize();
            infoD.setLocation((pantalla.width - ventana.width) / 2,(pantalla.height - ventana.height) / 2);
            infoD.attention = attention;
            infoD.diferenceTimeServer = diferenceTimeServer;
            if(reasonsList == null || reasonsList.size() == 0) reasonsList = getMotivos();
            infoD.loadData(reasonsList);
            infoD.setVisible(true);
        }catch(Exception e){
            log.error("menuInfoActionPerformed",e);
        }finally{
            infoD.dispose();
            infoD = null;
        }
    }//GEN-LAST:event_menuInfoActionPerformed

    /**
     * Polling is paused for the whole exit attempt, and the outer finally restarts it on every
     * path that does not end the JVM. An attention in progress is finished first. The logout reply
     * code then decides: "000" exits, "001" asks again and exits after a second logout with the
     * last flag true, and other codes show a message.
     */
    private void menuExitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuExitActionPerformed
        try{

        queueStatus.stop();
        int n = Msg.messageYesNo(this, "exitDialogMessage", "exitDialogTitle");
        if(n != JOptionPane.OK_OPTION) return;
        
        
        // After three failed or refused attempts, countExit reaches 0 and the next attempt offers
        // to quit without the server. Declining resets the counter to 3 and falls through to a
        // normal attempt.
        if(countExit <= 0){
            n = Msg.messageYesNo(this, "exitDialogMessageNoConnect", "exitDialogTitle");
            if(n == JOptionPane.OK_OPTION){
                if(cWebSocketConnected) cWebSocket.closesession();
                System.exit(0);
             }
             countExit = 3;
        }

        
        if(status == 1){
            // Finishing uses type 2. If the user cancels or the finish fails, the exit stops here
            // and still uses up one attempt.
            if(!finishAttention(2)){
                if(log.isDebugEnabled()) log.debug(" No puede Finalizar Atencion o se cancela accion");
                countExit--;
                return;
            }
            setAvailable();
            
        }
        
        
        try{
            String message = "";
            if(log.isDebugEnabled()) log.debug(" Llamando a Desconexion de la Ejecutiva ");
            Document d = tx.logout(executive.getUsername().toLowerCase(), MACS,false);
            Node resp = d.getElementsByTagName("code").item(0);
            if(resp.getTextContent().equalsIgnoreCase("000")){
                if(log.isDebugEnabled()) log.debug(" Desconexion exitosa ");
                resp = null;
                if(cWebSocketConnected) cWebSocket.closesession();
                System.exit(0);
                return;
            }else if (resp.getTextContent().equalsIgnoreCase("001")){
                resp = null;
                if(log.isDebugEnabled()) log.debug(" Desconexion ejecutiva indica atenciones es espera o en llamado");
                n = Msg.messageYesNo(this, "exitDialogNotExitQuestion", "exitDialogTitle");
                if(n != JOptionPane.OK_OPTION) return;
                // The reply to this second logout is not examined; the websocket is closed and the
                // process ends either way.
                d = tx.logout(executive.getUsername().toLowerCase(), MACS,true);
                if(cWebSocketConnected) cWebSocket.closesession();
                System.exit(0);
            }else if (resp.getTextContent().equalsIgnoreCase("002")){
                if(log.isDebugEnabled()) log.debug(" Desconexion ejecutiva indica Modulo no configurado ");
                message = "loginUsernameModuleNotConfig";
            }else if (resp.getTextContent().equalsIgnoreCase("callNoValid")){
                if(log.isDebugEnabled()) log.debug(" Desconexion ejecutiva indica Llamada no valida ");
                message = "callNoValid";
            }else{
                if(log.isDebugEnabled()) log.debug(" Desconexion ejecutiva indica usuario no valido ");
                message = "userNoExist";
            }
            resp = null;
            Msg.messageOk(this, message, "exitDialogTitle");
        }catch(ConnectException e){
            if(log.isInfoEnabled()) log.info(" Desconexion no efectuada por problemas de conectividad ");
            Msg.messageOk(this, "SystemNoConnect", "exitDialogTitle");
        }catch(Exception e){
            log.error(" Desconexion no efectuada por problemas indeterminados", e);
            Msg.messageOk(this, "SystemProblem", "exitDialogTitle");
        }finally{
            // Runs on both the message and the error paths, so each attempt that reaches the
            // logout call counts toward countExit.
            countExit--;
        }


        }catch(Exception e){
            log.error(" Desconexion no efectuada por problemas indeterminados", e);
        }finally{
            queueStatus.restart();
        }
    }//GEN-LAST:event_menuExitActionPerformed

    /**
     * Shows the about dialog with MACS and VERSION. The constructor calls it before login, and the
     * About menu and tray item call it later.
     */
    private void about(){
        AboutDialog aboutD = null;
        try{
            aboutD = new  AboutDialog(new JFrame(),true);
            aboutD.pack();
            Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension ventana = aboutD.getSize();
            aboutD.setLocation((pantalla.width - ventana.width) / 2,(pantalla.height - ventana.height) / 2);
            aboutD.setMACs(MACS);
            aboutD.setVersion(VERSION);
            aboutD.setVisible(true);
        }catch(Exception e){
            log.error("about",e);
        }finally{
            aboutD.dispose();
            aboutD = null;
        }
    }
    
    private void menuAboutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuAboutActionPerformed
        about();
    }//GEN-LAST:event_menuAboutActionPerformed

    /**
     * Polling is stopped while the dialog is open and restarted with an immediate refresh in
     * finally, including after an early return for a cancelled transfer. After a confirmed
     * transfer, the attention is closed with finish type 0 and the executive becomes free.
     */
    private void menuTransferActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuTransferActionPerformed
       TransferDialog  transferD = null;
       try{
           queueStatus.stop();
            transferD = new TransferDialog(new JFrame(),true);
            transferD.executive = executive;
            transferD.attention = attention;
            if (reasonsList == null || reasonsList.size() == 0) {
                reasonsList = getMotivos();
            }
            // The queue list comes only from TaskLoadParameters. Unlike reasons it has no
            // synchronous fallback, so an empty list reaches the dialog if that load has not
            // finished or failed.
            transferD.load(reasonsList, queuesList);
            transferD.pack();
            Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension ventana = transferD.getSize();
            transferD.setLocation((pantalla.width - ventana.width) / 2, (pantalla.height - ventana.height) / 2);
            transferD.setVisible(true);
            if (!transferD.isTransfered()) {
                return;
            }
            Msg.messageOk(this, "transferedOk", "transferTitle");

            // cierra atencion
            if (finishAttention(0)) {
            status = 0;
            setAvailable();
            } else {
                if (log.isInfoEnabled()) {
                    log.info(" Pausa No puede Finalizar Atencion o se cancela accion");
                }
            }


        }catch(Exception e){
            log.error("menuTransferActionPerformed",e);
        }finally{
            queueStatus.restart();
            queueStatus.executeNow();
            transferD.dispose();
            transferD = null;
        }
    }//GEN-LAST:event_menuTransferActionPerformed

    /**
     * Toggles pause based on status. Any state other than 2 enters pause and status 2 leaves it.
     * Polling is stopped throughout and restarted with an immediate refresh in finally.
     */
    private void menuPauseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuPauseActionPerformed
        try{
            queueStatus.stop();
            if(status != 2 ){ // Cuando no esta en pausa entonces activa la pausa
                // In attention with the finish dialog enabled, the user confirms, the attention is
                // finished with type 1, and pause starts at once without asking for a pause
                // reason.
                if(status == 1 && finishDialog ){ // Cuando esta en estado 1 'en atencion' debe consultar si directamente ingresa a pausa o solo lo hace luego de finalizar la atencion
                       int n = Msg.messageYesNo(this, "pauseDialogMessageInAttention", "pauseDialogTitle");
                       if(n != JOptionPane.OK_OPTION) return;
                        if(!finishAttention(1)){
                            if(log.isInfoEnabled()) log.info(" Pausa No puede Finalizar Atencion o se cancela acci\ufffdn");
                            return;
                        }
                        setPause();
                        viewMessaje("principalName","pauseIn","");
                        return;

                }else{
                    // Without the finish dialog, the attention is closed silently and its result
                    // is not checked before the pause-reason dialog opens.
                    if(!finishDialog && status == 1){ // Cuando esta en estado 1 'en atencion' y esta configurado para no mostrar dialogo de fin de la atencion entonces cierra atencion
                        finishAttention(1);
                    }
                }
                
                PauseDialog pauseD = new  PauseDialog(new JFrame(),true);
                pauseD.loadReasonsPause(reasonsPauseList);
                pauseD.executive = this.executive;
                pauseD.pack();
                Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
                Dimension ventana = pauseD.getSize();
                pauseD.setLocation((pantalla.width - ventana.width) / 2,(pantalla.height - ventana.height) / 2);
                pauseD.setPaused(false);
                pauseD.setVisible(true);
                // Cancelling the pause dialog leaves the executive free through setAvailable,
                // which also clears any attention reference.
                if(pauseD.isPaused()){
                    if(log.isDebugEnabled()) log.debug(" Inicio de Pausa ");
                    setPause();
                    viewMessaje("principalName","pauseIn","");
                }else{
                    setAvailable();
                }   
                pauseD.dispose();
                pauseD = null;
            }else{ // Desactiva la pausa
                
                try{
                    if(log.isDebugEnabled()) log.debug(" Termino de Pausa ");
                    // Leaving pause is a server call. Only reply code "000" returns to the free
                    // state; other codes leave the executive paused and show the matching message.
                    Document d = tx.pause(executive.getUsername(), MACS , "1", "");
                    String message = "";
                    String resp = d.getElementsByTagName("code").item(0).getTextContent();
                    d = null;
                    if (resp.equalsIgnoreCase("000")) {
                        if(log.isDebugEnabled()) log.debug(" Termino de Pausa Ok");
                        setAvailable();
                        viewMessaje("principalName","pauseOut","");
                        return;
                    } else if (resp.equalsIgnoreCase("002")) {
                        if(log.isDebugEnabled()) log.debug(" Termino de Pausa no efectuada sistema indica que modulo no existe");
                        message = "loginUsernameModuleNotConfig";
                    } else if (resp.equalsIgnoreCase("callNoValid")) {
                        if(log.isDebugEnabled()) log.debug(" Termino de Pausa no efectuada sistema indica que la llamada no es valida");
                        message = "callNoValid";
                    } else {
                        if(log.isDebugEnabled()) log.debug(" Termino de Pausa no efectuada sistema indica ejecutiva no existe");
                        message = "userNoExist";
                    }
                    Msg.messageOk(this, message, "pauseTitle");
                }catch(Exception e){
                    log.error(" Termino de Pausa con problemas ", e);
                    Msg.messageOk(this, "SystemProblem", "pauseTitle");
                }
                
            }
            
            

        }catch(Exception e){
            log.error(" Termino de Pausa con problemas ", e);
        }finally{
            queueStatus.restart();
            queueStatus.executeNow();
        }
    }//GEN-LAST:event_menuPauseActionPerformed
    /**
     * Runs on the event thread with the reply from TaskLlamarSiguiente, which passes null when the
     * request failed. Code "000" puts the executive in attention and either resumes an unfinished
     * attention or opens NextDialog. Any other code returns to free. The finally block clears
     * inCallNext and restarts polling and the activity timer that nextClient stopped.
     */
    private void llamarSiguiente( Document d , boolean printAlert) {
        boolean clients = false;
        try {
            if (d == null) {
                log.debug(" Retorna document null, significa que tarea lanzo excepcion ");
                Msg.messageOk(this, "SystemProblem", "nextDialogTitle");
                this.inCallNext = false;
                setAvailable();
                return;
            }
            String resp = d.getElementsByTagName("code").item(0).getTextContent();
            String message = "";
            if (!resp.equalsIgnoreCase("000")) {
                // "002" means no client was available. If the label still shows clients waiting,
                // the figures are out of date, so an immediate poll is forced.
                if (resp.equalsIgnoreCase("002")) {
                    if(log.isDebugEnabled()) log.debug(" Llamado a Siguiente Cliente sistema indica que no existen clientes en espera");
                    message = "nextNoClients";
                    try{
                        int cli = Integer.parseInt(countClients.getText(),10);
                        if(cli > 0) queueStatus.executeNow();
                    }catch(Exception ex){}
                } else if (resp.equalsIgnoreCase("callNoValid")) {
                    if(log.isDebugEnabled()) log.debug(" Llamado a Siguiente Cliente sistema indica que llamada no es valida");
                    message = "callNoValid";
                } else {
                    if(log.isDebugEnabled()) log.debug(" Llamado a Siguiente Cliente sistema indica que ejecutiva no es valida o no existe");
                    message = "userNoExist";
                }
                // Manual calls get a blocking message. Automatic calls from update() pass false
                // and get a tray or non-modal message, so an unattended window is not blocked.
                if (printAlert) {
                    Msg.messageOk(this, message, "nextDialogTitle");
                } else {
                    viewMessaje("nextDialogTitle", message, "");
                }

                setAvailable();
                return;
            }

            if(log.isDebugEnabled()) log.debug(" Llamado a Siguiente Cliente Ok");

            attention = xml2vo.attentionVo(d);
            status = 1;
            setAttention();
            d = null;

            clients = true;
            NextDialog nextD = new NextDialog(new JFrame(), true);
            // An attention status other than "0" or "1" is treated as unfinished. The client
            // counts as already assigned, FrontOffice gets customerCall, and no NextDialog is
            // shown.
            if (!(attention.getStatus().equalsIgnoreCase("0") || attention.getStatus().equalsIgnoreCase("1"))) {
                if(log.isDebugEnabled()) log.debug(" Llamado a Siguiente Cliente continua atencion no finalizada");
                Msg.messageOk(null, "nextContinue", "nextDialogTitle");
                nextD.attention = attention;
                nextD.config = this.config;
                nextD.setClientAsigned(true);

                try {
                    fo.customerCall(attention.getClientId(), attention.getClientName(), attention.getClientInfo());
                } catch (Exception e) {
                    log.warn("No fue posible llamada a Front Office", e);
                }
            } else {
                if(log.isDebugEnabled()) log.debug(" Llamado a Siguiente Cliente en espera o en llamado");

                nextD.config = this.config;
                nextD.attention = attention;
                nextD.executive = executive;
                nextD.diferenceTimeServer = diferenceTimeServer;
                nextD.fo = fo;
                if(reasonsList == null || reasonsList.size() == 0) reasonsList = getMotivos();
                nextD.loadReasons(reasonsList);
                nextD.setDataClient(recall, internalCode);
                nextD.pack();
                Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
                Dimension ventana = nextD.getSize();
                nextD.setLocation((pantalla.width - ventana.width) / 2, (pantalla.height - ventana.height) / 2);
                nextD.repaint();
                nextD.setClientAsigned(false);
                nextD.setVisible(true);
            }

            if (nextD.isClientAsigned()) {
                nextD.setClientAsigned(false);
                setAttention();
                clients = false;
                this.attention = nextD.attention;
                try {
                    fo.customerStart(attention.getClientId(), attention.getClientName(), attention.getClientInfo());
                } catch (Exception e) {
                    log.warn("No fue posible llamada a Front Office", e);
                }
                ticket.setText(attention.getTicket());

                // The attention start is parsed as a 14-digit year-month-day-hour-minute-second
                // value. If parsing fails, cal keeps the current local time, so the stopwatch
                // starts from now.
                SimpleDateFormat ff = new SimpleDateFormat("yyyyMMddHHmmss");
                cal = Calendar.getInstance();
                try {
                    cal.setTime(ff.parse(attention.getTimeAttention()));
                } catch (Exception e) {
                }
                timeClient.start();
                nextD.dispose();
                nextD = null;
            } else {
                attention = null;
                setAvailable();
                clients = true;
                // A dialog closed without assigning a client normally chains another call. Only
                // when it reports the only-straggler case is that automatic follow-up suppressed.
                if(nextD.isOnlyStraggler()){
                    clients = false;
                }
                nextD.dispose();
                nextD = null;
            }

        } catch (Exception e) {
            log.error("Problemas ", e);
            Msg.messageOk(this, "SystemProblem", "nextDialogTitle");
        } finally {
            this.inCallNext = false;
            queueStatus.restart();
            queueStatus.executeNow();
            timeActivity.start();
        }
        try {
            // clients is true only when a NextDialog closed without an assignment. A one-shot
            // timer then requests the next client after 1 s with blocking alerts, outside the
            // finally above, so inCallNext is already false.
            if(clients){
                    javax.swing.Timer timeNext = new javax.swing.Timer(1000, e -> nextClient(true));
                    timeNext.setRepeats(false);
                    timeNext.start();
            }

        } catch (Exception e) {
            log.error("Problemas", e);
        }
    }
    

    /**
     * Starts a next-client request. printAlert is true for user actions and false for automatic
     * calls from update(). The activity timer and poller are stopped first. An attention in
     * progress must be confirmed and finished with type 0, then the stopwatch and ticket label are
     * reset and TaskLlamarSiguiente runs in the background.
     */
    private void nextClient(boolean printAlert) {
        boolean caidaAntesdeTask = true;
        try {
            // The activity timer is created late in the constructor. Until then, requests return
            // here without doing anything.
            if(timeActivity == null) return;
           
            timeActivity.stop();
            queueStatus.stop();


            if (!inCallNext) {
                inCallNext = true;


                if (status == 1) {
                    int n = Msg.messageYesNo(this, "nextDialogMessageInAttention", "nextDialogTitle");
                    if (n != JOptionPane.OK_OPTION) {
                        return;
                    }
                    if (!finishAttention(0)) {
                        if (log.isInfoEnabled()) {
                            log.info(" Llamado a Siguiente Cliente No puede Finalizar Atencion o se cancela acci\ufffdn");
                        }
                        return;
                    }
                }

                timerClient.setText("00:00:00");
                ticket.setText("");
                timeClient.stop();

                // From here on, llamarSiguiente owns the cleanup. Before this point the finally
                // below clears inCallNext and restarts the timers itself, for example when the
                // user declines the prompt or finishing fails.
                caidaAntesdeTask = false;
                TaskLlamarSiguiente sgte = new TaskLlamarSiguiente(printAlert);
                sgte.execute();
            }
                
            



        } catch (Exception e) {
            log.error(" Llamado a Siguiente Cliente con problemas ", e);
            Msg.messageOk(this, "SystemProblem", "nextDialogTitle");
        } finally {
            if (inCallNext && caidaAntesdeTask) {
                inCallNext = false;
                queueStatus.restart();
                queueStatus.executeNow();
                timeActivity.start();
            }
        }
    }
    
    private void menuNextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuNextActionPerformed
        nextClient(true);
    }//GEN-LAST:event_menuNextActionPerformed

    private void iconMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_iconMouseClicked
        principalMenu.show(icon, 0, 10);
    }//GEN-LAST:event_iconMouseClicked

    private void nextBtnMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_nextBtnMouseClicked
          // A disabled JLabel still receives mouse clicks, so the enabled state is checked by hand
          // to honour setPause and the profile.
          if(nextBtn.isEnabled())nextClient(true);
    }//GEN-LAST:event_nextBtnMouseClicked

    /**
     * Disposes the dialog and calls finishTasks on the normal path. The finally block disposes it
     * again only if an exception left the reference set.
     */
    private void menuRecurrentActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuRecurrentActionPerformed
        RecurrentDialog recurrentD = null;
        try {
            recurrentD = new RecurrentDialog(new JFrame(), true);
            recurrentD.setSuccess(false);
            recurrentD.executive = executive;
            recurrentD.load();
            recurrentD.pack();
            Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension ventana = recurrentD.getSize();
            recurrentD.setLocation((pantalla.width - ventana.width) / 2, (pantalla.height - ventana.height) / 2);
            recurrentD.setVisible(true);
            if (recurrentD.isSuccess()) {
                Msg.messageOk(this, "recurrent.ok", "recurrent.title");
            }
            recurrentD.dispose();
            recurrentD.finishTasks();
            recurrentD = null;
        } catch (Exception e) {
            log.error(" Llamado a Recurrent con problemas ", e);
        } finally {
            if(recurrentD != null) recurrentD.dispose();
            recurrentD = null;
        }
    }//GEN-LAST:event_menuRecurrentActionPerformed

    /**
     * A manual ticket is refused while serving or paused. On success, a normal next-client call
     * follows at once, so the new ticket can be picked up.
     */
    private void menuTicketActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuTicketActionPerformed
        NoTicketDialog ticketDialog = null;
        try {
            if(status == 1){
                Msg.messageOk(this, "ManualTicket.inattention", "menuTicket");
                return;
            }

            if(status == 2){
                Msg.messageOk(this, "ManualTicket.inPause", "menuTicket");
                return;
            }
            
            ticketDialog = new NoTicketDialog(new JFrame(), true);
            ticketDialog.host = fx.getServerQMS();
            ticketDialog.toc = 5000;
            ticketDialog.tor = 10000;
            ticketDialog.executive = executive;
            if(reasonsList == null || reasonsList.size() == 0) reasonsList = getMotivos();
            ticketDialog.load(reasonsList);

            ticketDialog.pack();
            Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension ventana = ticketDialog.getSize();
            ticketDialog.setLocation((pantalla.width - ventana.width) / 2, (pantalla.height - ventana.height) / 2);
            ticketDialog.setVisible(true);

            if (ticketDialog.isSuccess()) {
                nextClient(true);
            }

        } catch (Exception e) {
            log.error(" Llamado a Recurrent con problemas ", e);
        } finally {
            if(ticketDialog != null) ticketDialog.dispose();
            ticketDialog = null;
        }
    }//GEN-LAST:event_menuTicketActionPerformed

    /**
    * @param args the command line arguments
    */
    public static void main(final String args[]) {
        // Builds the dialog on the event dispatch thread, where all of the constructor's Swing
        // work runs.
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new PrincipalDialog(new JFrame(), true,args).setVisible(true);
            }
        });
        
    }

    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel countClients;
    private javax.swing.JLabel icon;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JSeparator jSeparator4;
    private javax.swing.JMenuItem menuAbout;
    private javax.swing.JMenuItem menuExecutive;
    private javax.swing.JMenuItem menuExit;
    private javax.swing.JMenuItem menuInfo;
    private javax.swing.JMenuItem menuNext;
    private javax.swing.JMenuItem menuOther;
    private javax.swing.JMenuItem menuPause;
    private javax.swing.JMenuItem menuPostAttention;
    private javax.swing.JMenuItem menuRecall;
    private javax.swing.JMenuItem menuRecurrent;
    private javax.swing.JMenuItem menuSpecial;
    private javax.swing.JMenuItem menuStraggler;
    private javax.swing.JMenuItem menuTicket;
    private javax.swing.JMenuItem menuTransfer;
    private javax.swing.JLabel nextBtn;
    private javax.swing.JPopupMenu principalMenu;
    private javax.swing.JPanel principalPanel;
    private javax.swing.JLabel ticket;
    private javax.swing.JLabel timerClient;
    private javax.swing.JLabel timerMaxQueue;
    private javax.swing.JLabel timerQueue;
    // End of variables declaration//GEN-END:variables
    private boolean connected = false;
    /**
     * Set by loginUsername and read by almost every method for user name, organisation id,
     * permissions and allocation mode. update() also writes allocation values into it.
     */
    private UserVO executive;
    /**
     * The attention being served, null when the executive is free. It is replaced by server
     * replies in update(), respuestaPost and llamarSiguiente.
     */
    private AttentionVO attention;
    private TrayIcon trayIcon;
    /**
     * True only after the icon was actually added to the system tray. viewMessaje needs both this
     * and trayIconEnabled to use tray balloons.
     */
    private boolean supportTrayIcon = false;
    javax.swing.Timer timeClient;
    javax.swing.Timer timeActivity;
    javax.swing.Timer timeOnTop;
    /**
     * Start time of the current attention, read by the one-second stopwatch.
     */
    Calendar cal = null;
    Locale myLocale;

    /**
     * Status values: 0 free, 1 serving, 2 paused. setAvailable, setAttention and setPause are the
     * main places that change it, so menu state and status stay in step.
     */
    private int status = 0; // 0 = libre, 1 ocupado, 2 pausa


    // Constantes de colores
    final Color WARNING = new Color(255, 204, 0);
    final Color NORMAL = new Color(0, 0, 0);
    final Color mERROR = new Color(255, 0, 0);


    /**
     * Listeners for the AWT tray menu, which route to the same handlers as the Swing popup items.
     */
    ActionListener exitListener = new ActionListener() {
       @Override
       public void actionPerformed(ActionEvent e) {
        menuExitActionPerformed(e);
       }

    };

    ActionListener aboutListener = new ActionListener() {
       @Override
       public void actionPerformed(ActionEvent e) {
        menuAboutActionPerformed(e);
       }
    };
    
    /**
     * AWT popup menu for the tray icon, which takes an AWT PopupMenu rather than a Swing
     * JPopupMenu.
     */
    private PopupMenu popupTI;

    // Login de Ejecutiva
    private void loginUsername(String username) {
        // Pre-fills the user name from the command line and lets the dialog try autologin before
        // it opens modally. A login that is not valid ends the process. On success, the executive
        // and recall settings are taken from the dialog and the executive is marked free.
        LoginDialog loginD = null;

        try {
            loginD = new LoginDialog(new JFrame(), true);
            loginD.pack();
            loginD.setUsername(username);
            Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension ventana = loginD.getSize();
            loginD.setLocation((pantalla.width - ventana.width) / 2, (pantalla.height - ventana.height) / 2);
            loginD.autologin();
            loginD.setVisible(true);
            connected = loginD.isValidLogin();
            status = 0;
            if (!connected) {
                System.exit(0);
            }
            this.executive = loginD.executive;
            this.recall = loginD.recall;
        } catch (Exception e) {
            log.fatal(" LoginUsername con problemas ", e);
        } finally {
            loginD.dispose();
            loginD = null;
        }
    }
    
    // Pinta Icono de log en el TrayBar o Task Bar, de acuerdo al caso.
    private void paintTrayIcon(){
        // Builds the tray icon with About and Exit entries and adds it to the system tray. When
        // add throws AWTException, messages fall back to dialogs. A successful add is greeted with
        // a message carrying the executive's name.
        try{
            if(trayIconEnabled){
                SystemTray tray = SystemTray.getSystemTray();

                java.awt.Image image = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/cl/sst/qcm/client/images/greyscale_28.gif"));

                popupTI = new PopupMenu();


                java.awt.MenuItem item1 = new java.awt.MenuItem(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("menuAbout"));
                item1.addActionListener(aboutListener);
                popupTI.add(item1);
                popupTI.addSeparator();
                
                item1 = new java.awt.MenuItem(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("menuExit"));
                item1.addActionListener(exitListener);
                popupTI.add(item1);

                trayIcon = new TrayIcon(image, "QMS", popupTI);

               
                
                // The icon's action listener is empty, so activating the tray icon itself does
                // nothing.
                ActionListener actionListener = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                    }
                };

                trayIcon.setImageAutoSize(true);
                trayIcon.addActionListener(actionListener);

                try {
                    tray.add(trayIcon);
                    supportTrayIcon = true;
                } catch (java.awt.AWTException e) {
                    if(log.isDebugEnabled()) log.debug(" paintTrayIcon no fue posible pintar Icono");
                    supportTrayIcon = false;
                }
                viewMessaje("principalName", "menuExecutive", this.executive.getName());
            }
        }catch(Exception e){
            log.error("Problemas",e);
        }
    }
    
    // Despliega Mensajes de Popup, desde sector de iconos de windows
    private void viewMessaje(String sTitle,String sMessage, String sText){
        // Resolves both keys in the default-locale bundle and appends sText to the message:
        // ("principalName", "menuExecutive", name) shows the menuExecutive text followed by the
        // name. A missing key throws and is logged at debug level, and no message appears.
        try{
            String title = ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString(sTitle);
            String message = ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString(sMessage)+sText;
            if(supportTrayIcon && trayIconEnabled){
               trayIcon.displayMessage(title, message, java.awt.TrayIcon.MessageType.INFO);
            }else{                
               Msg.messageOk(this, message, title,false);
            }
            
        }catch(Exception e){
            if(log.isDebugEnabled()) log.debug(" viewMessaje Problemas al desplegar mensaje",e);
        }
    }
    
    // Pinta Formulario en el Centro de la pantalla
    private  void paintCenterScreen(){
        // Places the window from screen.positionX and screen.positionY. A missing or unparsable
        // value counts as 0, and X = 0 means centre horizontally: a 465-px window on a 1920-px
        // screen lands at x = 727. Y = 0 keeps it at the top edge.
        try{
            pack();
            Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension ventana = this.getSize();

             int positionY = 0;
             try {
                  positionY = Integer.parseInt(config.getValue("screen", "positionY"), 10);
             } catch (Exception e1) {
                     positionY = 0;
              }

             int positionX = 0;
             try {
                  positionX = Integer.parseInt(config.getValue("screen", "positionX"), 10);
             } catch (Exception e1) {
                     positionX = 0;
              }
              
              if(positionX == 0) positionX = (pantalla.width - ventana.width) / 2;
              this.setLocation(positionX, positionY);

        }catch(Exception e){
            log.error("Problemas", e);
        }
    }
    
    // Carga la configuracion de los Menus de acuerdo al perfil de cada ejecutiva
    private void loadProfile(){
        // Each menu item is shown only when the executive holds the matching exe.* permission.
        // Call-next is shared by the menu item and the label button, so both follow the same key.
        try{
            menuExecutive.setVisible(session.allowedFunction(executive, "exe.executive"));
            menuNext.setVisible(session.allowedFunction(executive, "exe.next"));
            nextBtn.setVisible((session.allowedFunction(executive, "exe.next")));
            menuOther.setVisible( session.allowedFunction(executive, "exe.other"));
            menuTransfer.setVisible( session.allowedFunction(executive, "exe.transfer"));
            menuPause.setVisible( session.allowedFunction(executive, "exe.pause"));
            menuStraggler.setVisible( session.allowedFunction(executive, "exe.straggler"));
            menuRecall.setVisible(session.allowedFunction(executive, "exe.recall"));
            menuSpecial.setVisible(session.allowedFunction(executive, "exe.special"));
            menuTicket.setVisible(session.allowedFunction(executive, "exe.ticket"));
            menuRecurrent.setVisible(session.allowedFunction(executive, "exe.recurrent"));
            menuInfo.setVisible( session.allowedFunction(executive, "exe.info"));
            menuPostAttention.setVisible((session.allowedFunction(executive, "exe.post")));
        }catch(Exception e){
            log.error("Problemas", e);
        }
    }

  
    
 
    // Carga el menu en su estado libre, de acuerdo al perfil de cada ejecutivo
    private void setAvailable(){
        // Free state. Other reason, transfer and post-attention are disabled because they need an
        // attention, and the others follow permissions. The stopwatch is stopped and reset, status
        // set to 0, attention cleared, and FrontOffice forwarding turned off.
        try{
            menuExecutive.setEnabled(session.allowedFunction(executive, "exe.executive"));
            menuNext.setEnabled(session.allowedFunction(executive, "exe.next"));
            nextBtn.setEnabled(session.allowedFunction(executive, "exe.next"));
            menuOther.setEnabled(false);
            menuPause.setEnabled(session.allowedFunction(executive, "exe.pause"));
            menuPause.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("menuPause"));
            menuTransfer.setEnabled(false);
            menuStraggler.setEnabled(session.allowedFunction(executive, "exe.straggler"));
            menuRecall.setEnabled(session.allowedFunction(executive, "exe.recall"));
            menuSpecial.setEnabled(session.allowedFunction(executive, "exe.special"));
            menuTicket.setEnabled(session.allowedFunction(executive, "exe.ticket"));
            menuRecurrent.setEnabled(session.allowedFunction(executive, "exe.recurrent"));
            menuInfo.setEnabled(session.allowedFunction(executive, "exe.info"));
            menuPostAttention.setEnabled(false);
            
            icon.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("statusAvailable"));
            icon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/eGreen.JPG")));

            if(timeClient.isRunning()) timeClient.stop();
            ticket.setText("");
            timerClient.setText("00:00:00");
            timerClient.setForeground(NORMAL);
            status = 0;
            attention = null;
            fo.setUpdateObs(false);
        }catch(Exception e){
            log.error("Problemas", e);
        }
    }
    
    // Carga el menu en su estado de ocupado, de acuerdo al perfil de cada ejecutivo
    private void setAttention(){
        // Serving state. Every item follows its permission and the icon turns red. FrontOffice
        // forwarding is enabled, so update() pushes customer info to the server while status is 1.
        // The stopwatch is not started here.
        try{
            menuExecutive.setEnabled(session.allowedFunction(executive, "exe.executive"));

            menuNext.setEnabled(session.allowedFunction(executive, "exe.next"));
            nextBtn.setEnabled(session.allowedFunction(executive, "exe.next"));
            menuOther.setEnabled(session.allowedFunction(executive, "exe.other"));
            menuPause.setEnabled(session.allowedFunction(executive, "exe.pause"));
            menuPause.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("menuPause"));
            menuTransfer.setEnabled(session.allowedFunction(executive, "exe.transfer"));
            menuStraggler.setEnabled(session.allowedFunction(executive, "exe.straggler"));
            menuRecall.setEnabled(session.allowedFunction(executive, "exe.recall"));
            menuSpecial.setEnabled(session.allowedFunction(executive, "exe.special"));
            menuRecurrent.setEnabled(session.allowedFunction(executive, "exe.recurrent"));
            menuInfo.setEnabled(session.allowedFunction(executive, "exe.info"));
            menuPostAttention.setEnabled(session.allowedFunction(executive, "exe.post"));
            menuTicket.setEnabled(session.allowedFunction(executive, "exe.ticket"));

            icon.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("statusAttention"));
            icon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/eRed.JPG")));
            timerClient.setForeground(NORMAL);
            status = 1;
            fo.setUpdateObs(true);
        }catch(Exception e){
            log.error("Problemas", e);
        }
    }
    
    // Carga el menu en su estado de pausa,  de acuerdo al perfil de cada ejecutivo
    private void setPause(){
        // Paused state. Everything except executive info and the pause toggle is disabled, the
        // toggle text becomes the end-pause label, and the stopwatch and ticket are cleared.
        try{
            menuExecutive.setEnabled(session.allowedFunction(executive, "exe.executive"));
            menuNext.setEnabled(false);
            nextBtn.setEnabled(false);
            menuOther.setEnabled(false);
            menuPause.setEnabled(session.allowedFunction(executive, "exe.pause"));
            menuPause.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("menuFinPause"));
            menuTransfer.setEnabled(false);
            menuStraggler.setEnabled(false);
            menuRecall.setEnabled(false);
            menuSpecial.setEnabled(false);
            menuRecurrent.setEnabled(false);
            menuInfo.setEnabled(false);
            menuTicket.setEnabled(false);
            menuPostAttention.setEnabled(false);
            
            if(timeClient.isRunning()) timeClient.stop();
            timerClient.setText("00:00:00");
            timerClient.setForeground(NORMAL);
            ticket.setText("");
            icon.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("statusPaused"));
            icon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/eYellow.JPG")));
            status = 2;
            fo.setUpdateObs(false);
        }catch(Exception e){
            log.error("Problemas", e);
        }
    }
    
    // Lanza dialogo de fin de atencion
    private boolean finishAttention(int typeFinish){
        // Closes the current attention and returns true only when it was finished. When
        // finishDialog is true, FinishDialog collects the outcome. Otherwise a workflow check may
        // open TaskDialog, and the server finish call decides the result. On success, FrontOffice
        // is notified and attention is cleared.
        FinishDialog finishD = null;
        
        try{
            finishD = new FinishDialog(new JFrame(),true);

            if(!finishDialog){


                try {
                String workflowEnabled = config.getValue("frontOffice", "workflow.enabled");
                if (workflowEnabled.equalsIgnoreCase("true")) {

                    String id = "";
                    String type = "";
                    boolean cargaManual = false;
                    // A client id such as "A#42" gives type "A" and id "42". An id without '#'
                    // makes index [1] throw, both parts end up empty, and the workflow is loaded
                    // by hand.
                    if (attention.getClientId() != null && attention.getClientId().length() > 0 ) {
                        try {
                            id = attention.getClientId().split("#")[1];
                            type = attention.getClientId().split("#")[0];
                        } catch (Exception ex) {
                            id = "";
                            type = "";
                        }
                    }

                    Document inteDoc = null;
                    if(id.equalsIgnoreCase("")){
                        cargaManual = true;
                    }else{
                       // verificar si existe workflow
                        Node wfNode = null;
                            try {
                                inteDoc = tx.workflowNeeds(id.trim(), type.trim(), attention.getTimeTicket(), attention.getTicket(), executive.getUsername(), fx.getMACs());
                                wfNode=inteDoc.getElementsByTagName("workflow").item(0);
                               
                                // The manual TaskDialog is chosen when there is no workflow
                                // element, when its conectivity attribute is not "ok", when its
                                // manual attribute is "true", or when the check throws.
                                if(wfNode == null) {
                                    cargaManual = true;
                                }else {
                                    if(!wfNode.getAttributes().getNamedItem("conectivity").getNodeValue().equalsIgnoreCase("ok")) {
                                        cargaManual = true;
                                    }else{
                                        if(wfNode.getAttributes().getNamedItem("manual").getNodeValue().equalsIgnoreCase("true")){
                                            cargaManual = true;
                                        }else{
                                            cargaManual = false;
                                        }
                                    }
                                }
                                
                            } catch (Exception ex) {
                                log.error(ex);
                                cargaManual=true;
                            } finally {
                                wfNode = null;
                            }
                    }
                   

                    if(cargaManual ){
                    TaskDialog wf = new TaskDialog(new JFrame(),true);
                    wf.executive = executive;
                    wf.attention = attention;
                    wf.load(inteDoc);
                    wf.pack();
                    Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
                    Dimension ventana = wf.getSize();
                    wf.setLocation((pantalla.width - ventana.width) / 2,(pantalla.height - ventana.height) / 2);
                    wf.repaint();
                    wf.setVisible(true);
                    if(!wf.isSuccess()){
                    int n = Msg.messageYesNo(this, "task.msg.no.wf.Completed", "task.msg.title");
                    // If the workflow is incomplete and the user declines to continue, the finish
                    // is abandoned and false is returned; finishD is still disposed in finally.
                    if(n != JOptionPane.OK_OPTION) return false;
                     }
                    wf.dispose();
                    wf = null;
                    }
                    

                }

                } catch (Exception ex) {
                    log.error("Problemas ", ex);
                }




                try{
                    finishD.setClientFinished(false);

                    Document d = tx.finish(executive.getUsername(), MACS ,attention.getTicket() ,attention.getTimeTicket(), attention.getConduct(),"" ,"","","","");
                    String resp = d.getElementsByTagName("code").item(0).getTextContent();

                    if(log.isDebugEnabled()) log.debug("Respuesta obtenida al finalizar el cliente a server branch = "+ resp);

                                 
                    // Only reply "000" counts as finished. Any other code, or an exception, leaves
                    // the flag false, so the caller keeps the attention open.
                    if(resp.equalsIgnoreCase("000")){
                         finishD.setClientFinished(true);
                    }



                }catch(Exception ex){
                    log.warn("No fue posible finalizar", ex);
                }

            }else{
                
                
                
                finishD.attention = attention;
                finishD.executive = executive;
                finishD.finishType = typeFinish;
                finishD.config = this.config;
                finishD.medicosList = this.medicosList;
                if(reasonsList == null || reasonsList.size() == 0) reasonsList = getMotivos();
                finishD.load(reasonsPauseList, conductsList, reasonsList);
                finishD.pack();
                Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
                Dimension ventana = finishD.getSize();
                finishD.setLocation((pantalla.width - ventana.width) / 2,(pantalla.height - ventana.height) / 2);
                finishD.setClientFinished(false);
                finishD.repaint();
                finishD.setVisible(true);
            }
           
            if(finishD.isClientFinished()){
                try{
                   // ";REASONVISIT=" is appended to the client info before it is passed to
                   // FrontOffice.
                   fo.customerFinish(attention.getClientId(), attention.getClientName(), attention.getClientInfo()+";REASONVISIT=");
                }catch(Exception e){
                   log.warn("No fue posible llamada a Front Office", e);
                }
                attention = null;
                return true;
            }else{
             return false;
            }
        }catch(Exception e){
            log.error("finishAttention",e);
            return false;
        }finally{
            finishD.dispose();
            finishD = null;
        }
    }
    
    @Override
    public void update(Observable o,Object arg) {
        try {
            if (fo == o && status == 1){
                // Actualizando datos en BD, se obtiene de FO
                Document d;
                try {
                    d = tx.updateCustomerInfo(MACS, attention.getTicket(), attention.getTimeTicket(), fo.getCustomerInfo());
                    attention = xml2vo.attentionVo(d);
                    d = null;
                } catch (Exception exception) {
                    log.error("En tarea de update Customer Info", exception);
                }
            }
        }catch(Exception e){log.error("Problemas", e);}
        
       // Si es llamado desde Update a través de tarea periodica
       if(queueStatus == o && !queueStatus.isStoped()){

        if (lockBackgroud.tryLock()) {
                if (log.isDebugEnabled()) {
                    log.debug(" Ejecutando Tarea Periodica, En llamado " + inCall);
                }

                try {
                    if (inCall == false) {
                        inCall = true;
                        long queueTimeWait = queueStatus.getTimeWait();
                        long queueTimeMaxWait = queueStatus.getTimeWaitMax();
                        String queueTickets = String.valueOf(queueStatus.getTickets());
                        Long segWaitWarning = queueStatus.getTimeWaitWarning();
                        Long segWaitError = queueStatus.getTimeWaitError();
                        this.executive.setAllocation(queueStatus.getExecutiveAllocation());
                        this.executive.setAllocationOrg(queueStatus.getExecutiveAllocationOrg());
                        boolean callNext = queueStatus.isCallNext();

                        //Recall Auto
                        recall.setAutoCall(queueStatus.getAutoCall());
                        recall.setAutoCallSeg(queueStatus.getAutoCallSeg());
                        recall.setAutoCallTimes(queueStatus.getAutoCallTimes());

                        // Asigna dialogo de finalizar o no de acuerdo a como venga configurado desde el server branch
                        boolean btmp = false;
                        btmp = (queueStatus.getFinishDialog() == 1);
                        // The server can override finishDialog and internalCode. Only a change is
                        // written to the ini file through Functions, and write failures are
                        // ignored.
                        if (btmp != finishDialog) {
                            finishDialog = btmp;
                            try {
                                fx.setIniValue("config", "finishDialog", String.valueOf(finishDialog));
                            } catch (Exception e) {
                            }
                        }
                        // Asigna el uso de codigo interno de acuerdo a como venga configurado desde el server branch
                        btmp = (queueStatus.getInternalCode() == 1);
                        if (btmp != internalCode) {
                            internalCode = btmp;
                            try {
                                fx.setIniValue("config", "internalCode", String.valueOf(internalCode));
                            } catch (Exception e) {
                            }
                        }



                        if (log.isDebugEnabled()) {
                            log.debug(" Tiempo Promedio espera cola = " + queueTimeWait);
                            log.debug(" Tiempo Maximo espera cola = " + queueTimeMaxWait);
                            log.debug(" Tickets en cola = " + queueTickets);
                            log.debug(" Segundos espera Warning " + segWaitWarning);
                            log.debug(" Segundos espera Error " + segWaitError);
                            log.debug(" Asignaci\ufffdn a Ejecutiva " + callNext);
                        }


                        Calendar now = new GregorianCalendar();
                        Calendar dif = new GregorianCalendar();
                        dif.set(1970, Calendar.FEBRUARY, 1, 0, 0, 0);
                        // The wait in seconds is turned into milliseconds over a midnight base, so
                        // 125 s shows 00:02:05. The same is done for the maximum wait below.
                        dif.setTimeInMillis(dif.getTime().getTime() + ((queueTimeWait) * 1000));
                        java.text.Format f = new java.text.SimpleDateFormat("HH:mm:ss");
                        String fecha = f.format(dif.getTime());

                        timerQueue.setText(fecha);


                        dif.set(1970, Calendar.FEBRUARY, 1, 0, 0, 0);
                        dif.setTimeInMillis(dif.getTime().getTime() + ((queueTimeMaxWait) * 1000));
                        fecha = f.format(dif.getTime());

                        timerMaxQueue.setText(fecha);
                        countClients.setText(queueTickets);



                        boolean emitioMsg = false;
                        // Colours the average wait against the server thresholds and pops each
                        // threshold message once per crossing. emitioMsg records whether one was
                        // shown this round, so the clients-waiting reminder does not stack on top
                        // of it.
                        if (queueTimeWait <= segWaitWarning) {
                            timerQueue.setForeground(NORMAL);
                            countClients.setForeground(NORMAL);
                            msgSegWaitQueueWarning = false;
                            msgSegWaitQueueError = false;
                        } else if (queueTimeWait > segWaitWarning && queueTimeWait <= segWaitError) {
                            timerQueue.setForeground(WARNING);
                            countClients.setForeground(WARNING);
                            if (!msgSegWaitQueueWarning) {
                                msgSegWaitQueueWarning = true;
                                viewMessaje("principalName", "msgSegWaitQueueWarning", "");
                                emitioMsg = true;
                            }

                        } else {
                            timerQueue.setForeground(mERROR);
                            countClients.setForeground(mERROR);
                            if (!msgSegWaitQueueError) {
                                msgSegWaitQueueError = true;
                                viewMessaje("principalName", "msgSegWaitQueueError", "");
                                emitioMsg = true;
                            }

                        }

                        if (queueTimeMaxWait <= segWaitWarning) {
                            timerMaxQueue.setForeground(NORMAL);
                        } else if (queueTimeMaxWait > segWaitWarning && queueTimeMaxWait <= segWaitError) {
                            timerMaxQueue.setForeground(WARNING);
                        } else {
                            timerMaxQueue.setForeground(mERROR);
                        }



                        if (status == 0) {
                            int cq = 0;
                            try {
                                cq = Integer.parseInt(countClients.getText());
                            } catch (Exception e) {
                                cq = 0;
                            }
                            boolean auto = false;
                            // Allocation 1 means automatic, and allocation 2 is automatic only
                            // when the organisation allocation is 1; 0 and any other value mean
                            // manual. Example: allocation 2 with organisation value 0 is manual,
                            // so a reminder is used instead of a call.
                            switch (this.executive.getAllocation()) {
                                case 0:
                                    auto = false;
                                    break;
                                case 1:
                                    auto = true;
                                    break;
                                case 2:
                                    if (this.executive.getAllocationOrg() == 1) {
                                        auto = true;
                                    } else {
                                        auto = false;
                                    }
                                    break;
                            }

                            // Automatic mode calls the next client only when clients are waiting,
                            // the server flag allows it and the poller is running. Alerts are
                            // non-blocking because no one may be at the desk.
                            if (cq > 0 && auto) {
                                if (callNext && !queueStatus.isStoped()) {
                                    nextClient(false);
                                }

                            }

                            // In manual mode, waiting clients trigger a sound, a beep and a
                            // message at most once a minute, and the next allowed time moves
                            // 60,000 ms past now.
                            if (cq > 0 && !emitioMsg && !auto) {
                                if (now.getTime().getTime() > nextMsgClientsInQueue.getTime().getTime()) {
                                    nextMsgClientsInQueue = Calendar.getInstance();
                                    nextMsgClientsInQueue.setTimeInMillis(nextMsgClientsInQueue.getTime().getTime() + (1 * 60 * 1000));
                                    if (clip != null) {
                                        clip.start();
                                    }
                                    java.awt.Toolkit.getDefaultToolkit().beep();
                                    viewMessaje("principalName", "msgClientsInQueue", "");
                                }
                            }
                        }
                        inCall = false;

                    }
                } catch (Exception e) {
                    log.warn(" Problemas en tarea periodica ", e);
                    inCall = false;
                } finally {
                    lockBackgroud.unlock();
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug(" Se ejecuto Tarea Periodica, con otra pendiente ");
                }
            }
        }
    }

    /**
     * Fetches visit reasons on the caller's thread and keeps only the entries for which
     * Functions.isChildReasonVisit returns true. Results are sorted by full reason, ignoring case.
     * A parse failure keeps what was read so far; any other failure returns an empty list, so
     * callers fetch again on their next use.
     */
    private List<ReasonVisitVO> getMotivos(){
        List<ReasonVisitVO> motivos = new ArrayList<ReasonVisitVO>();
        try{
            Document docMotivos = tx.reasonsVisit(this.executive.getOgnId());
            if (docMotivos != null) {
                try {
                    NodeList registros = docMotivos.getElementsByTagName("rv");

                    for (int i = 0; i < registros.getLength(); i++) {
                        ReasonVisitVO rv = xml2vo.reasonVisitVO(registros.item(i));
                        if(fx.isChildReasonVisit(rv.getId(),docMotivos)) motivos.add(rv);
                    }
                } catch (Exception e1) {
                }
                Collections.sort(motivos, new Comparator<ReasonVisitVO>() {
                    @Override
                    public int compare(ReasonVisitVO p1, ReasonVisitVO p2) {
                        return p1.getFullReason().compareToIgnoreCase(p2.getFullReason());
                    }
                });
                docMotivos = null;
            }
        }catch(Exception e1){
            log.error("Problemas", e1);
        }
        return motivos;
    }

    /**
     * Loads doctors, pause reasons, visit reasons, queues and conducts in the background with
     * retries, then parses them in done() on the event thread. The lists are cleared and refilled
     * in place, so objects already holding them see the new contents.
     */
    class TaskLoadParameters extends SwingWorker<Void, Void> {

        private String host = "";
        private String macs = "";
        private int toc = 0;
        private int tor = 0;
        Document docMedicos = null;
        Document docPauses = null;
        Document docMotivos = null;
        Document docQueues = null;
        Document docConducts = null;

        public TaskLoadParameters(String host, int toc, int tor) {
            this.host = host;
            this.toc = toc;
            this.tor = tor;
        }

        @Override
        protected Void doInBackground() throws Exception {
            QMSWs qmsWs = new QMSWs(host, toc, tor);

            // Doctors are requested only when config.ambulatory is yes, true or 1. If reading that
            // key throws, the whole task ends before any list is fetched, and done() leaves every
            // list untouched.
            String amb = config.getValue("config", "ambulatory");
            if (amb.equalsIgnoreCase("yes") || amb.equalsIgnoreCase("true") || amb.equalsIgnoreCase("1")) {
                int intentos = 3;
                do {
                    docMedicos = qmsWs.getDocs(MACS);
                    if (docMedicos != null) {
                        break;
                    }
                    intentos--;
                    Thread.sleep(2 * 1000);
                } while (intentos >= 0);
            }


            // Each retry loop makes up to four attempts (counter 3, 2, 1, 0) and sleeps 2 s after
            // every failed one. A list that never arrives therefore costs about 8 s before the
            // next starts.
            int intentos = 3;
            do {
                try {
                    docPauses = tx.reasonsPause(executive.getOgnId());
                    if (docPauses != null) {
                        break;
                    }
                } catch (Exception e) {
                }
                intentos--;
                Thread.sleep(2 * 1000);
            } while (intentos >= 0);

            intentos = 3;
            do {
                try {
                    docMotivos = tx.reasonsVisit(executive.getOgnId());
                    if (docMotivos != null) {
                        break;
                    }
                } catch (Exception e) {
                }
                intentos--;
                Thread.sleep(2 * 1000);
            } while (intentos >= 0);


            intentos = 3;
            do {
                try {
                    docQueues = tx.queues(executive.getOgnId());
                    if (docQueues != null) {
                        break;
                    }
                } catch (Exception e) {
                }
                intentos--;
                Thread.sleep(2 * 1000);
            } while (intentos >= 0);

            intentos = 3;
            do {
                try {
                    docConducts = tx.conducts(executive.getOgnId());
                    if (docConducts != null) {
                        break;
                    }
                } catch (Exception e) {
                }
                intentos--;
                Thread.sleep(2 * 1000);
            } while (intentos >= 0);

            return null;
        }

        @Override
        public void done() {
            if (docMedicos != null) {
                try {
                    NodeList records = docMedicos.getElementsByTagName("return");
                    medicosList.clear();
                    for (int i = 0; i < records.getLength(); i++) {
                        UserVO med = new UserVO();
                        NodeList campos = records.item(i).getChildNodes();
                        for (int j = 0; j < campos.getLength(); j++) {
                            Node campo = campos.item(j);
                            if (campo.getNodeName().equalsIgnoreCase("name")) {
                                med.setName(campo.getTextContent());
                            } else if (campo.getNodeName().equalsIgnoreCase("username")) {
                                med.setUsername(campo.getTextContent());
                            }
                        }
                        // A record is kept only when its user name is not blank. The list is then
                        // sorted by display name, ignoring case.
                        if (med.getUsername().trim().length() != 0) {
                            medicosList.add(med);
                        }
                    }
                } catch (Exception e) {
                }
                Collections.sort(medicosList, new Comparator<UserVO>() {
                    @Override
                    public int compare(UserVO p1, UserVO p2) {
                        return p1.getName().compareToIgnoreCase(p2.getName());
                    }
                });
                docMedicos = null;
            }


            if (docPauses != null) {
                try {
                    NodeList registros = docPauses.getElementsByTagName("rp");
                    reasonsPauseList.clear();
                    for (int i = 0; i < registros.getLength(); i++) {
                        ReasonPauseVO rp = xml2vo.reasonPauseVO(registros.item(i));
                        reasonsPauseList.add(rp);
                    }
                } catch (Exception e1) {
                }
                Collections.sort(reasonsPauseList, new Comparator<ReasonPauseVO>() {
                    @Override
                    public int compare(ReasonPauseVO p1, ReasonPauseVO p2) {
                        return p1.getReason().compareToIgnoreCase(p2.getReason());
                    }
                });
                docPauses = null;
            }

            if (docMotivos != null) {
                try {
                    NodeList registros = docMotivos.getElementsByTagName("rv");
                    reasonsList.clear();
                    for (int i = 0; i < registros.getLength(); i++) {
                        ReasonVisitVO rv = xml2vo.reasonVisitVO(registros.item(i));
                        if (fx.isChildReasonVisit(rv.getId(), docMotivos)) {
                            reasonsList.add(rv);
                        }
                    }
                } catch (Exception e1) {
                }
                Collections.sort(reasonsList, new Comparator<ReasonVisitVO>() {
                    @Override
                    public int compare(ReasonVisitVO p1, ReasonVisitVO p2) {
                        return p1.getFullReason().compareToIgnoreCase(p2.getFullReason());
                    }
                });
                docMotivos = null;
            }

            if (docQueues != null) {
                try {
                    NodeList registros = docQueues.getElementsByTagName("q");
                    queuesList.clear();
                    for (int i = 0; i < registros.getLength(); i++) {
                        // Only queues whose au attribute is "0" are offered for transfer. Ids are
                        // lower-cased and names upper-cased before sorting by name.
                        String auto = registros.item(i).getAttributes().getNamedItem("au").getNodeValue();
                        String idQueue = registros.item(i).getAttributes().getNamedItem("id").getNodeValue().toLowerCase();
                        String name = registros.item(i).getAttributes().getNamedItem("n").getNodeValue().toUpperCase();
                        if (auto.equalsIgnoreCase("0")) {
                            QueueVO que = new QueueVO();
                            que.setId(idQueue);
                            que.setName(name);
                            queuesList.add(que);
                        }
                    }
                } catch (Exception e1) {
                }
                Collections.sort(queuesList, new Comparator<QueueVO>() {
                    @Override
                    public int compare(QueueVO p1, QueueVO p2) {
                        return p1.getName().compareToIgnoreCase(p2.getName());
                    }
                });
                docQueues = null;
            }

            if (docConducts != null) {
                try {
                    NodeList registros = docConducts.getElementsByTagName("cn");
                    conductsList.clear();
                    for (int i = 0; i < registros.getLength(); i++) {
                        ConductVO c = xml2vo.conductVO(registros.item(i));
                        conductsList.add(c);
                    }
                } catch (Exception e1) {
                }
                Collections.sort(conductsList, new Comparator<ConductVO>() {
                    @Override
                    public int compare(ConductVO p1, ConductVO p2) {
                        return p1.getName().compareToIgnoreCase(p2.getName());
                    }
                });
                docConducts = null;
            }


        }
    }

    /**
     * Sends the periodic activity call for the logged-in user. If another call still holds the
     * lock, this run returns null without calling. done() only requests a garbage collection, and
     * the reply is not read.
     */
    class TaskActivity extends SwingWorker<Document, Void> {

        @Override
        protected Document doInBackground() throws Exception {
            Document doc = null;

            if (lockActivity.tryLock()) {
				try {
					if(log.isDebugEnabled()) log.debug("Llamada a Marca de Actividad " );
                    doc = tx.activity(executive.getUsername(), fx.getMACs());
				} catch (Exception e) {
					if(log.isDebugEnabled()) log.debug("Activity task error", e);
				} finally {
					lockActivity.unlock();
				}
			} else {
				if(log.isDebugEnabled()) log.debug(" No se ejecuto Tarea Activity, otra pendiente ");
			}

            return doc;
        }

        @Override
        public void done() {
            System.gc();
        }
    }

    /**
     * Runs the next-client server call off the event thread. done() passes the reply to
     * llamarSiguiente, or null when get() throws, and llamarSiguiente then resets the call state.
     */
    class TaskLlamarSiguiente extends SwingWorker<Document, Void> {

        boolean printAlert = false;

        public TaskLlamarSiguiente( boolean printAlert ){
            this.printAlert = printAlert;
        }

        @Override
        protected Document doInBackground() throws Exception {

            Document d = tx.next(executive.getUsername(),MACS); 
            return  d;
        }

        @Override
        public void done() {
            try {
                    Document doc = get();
                    llamarSiguiente(doc, printAlert);
            } catch (Exception e) {
                    log.error("Problemas en llamada a next ", e);
                    llamarSiguiente(null, printAlert);
            }
        }
    }

    public void respuestaPost( Document d ){
        // Handles the post-attention reply. Code "000" disables the menu item until the next
        // setAttention and replaces attention with the reply. A null document or other failure
        // shows the not-ok message. The finally block restores the default cursor in every case.
        try{
            Node resp;
            try {
				resp = d.getElementsByTagName("code").item(0);
				if( resp.getTextContent().equalsIgnoreCase("000") )	{
                    if(log.isDebugEnabled()) log.debug(" PosAtencion efectuada con exito ");
                    menuPostAttention.setEnabled(false);
                    attention = xml2vo.attentionVo(d);
                    Msg.messageOk(this, "postAttentionOk", "postAttentionTitle");
                }else{
                    if(log.isDebugEnabled()) log.debug(" PosAtencion no efectuada");
                    Msg.messageOk(this, "postAttentionNOk", "postAttentionTitle");
                }
			} catch (Exception e) {
				log.error(" Problemas en Llamado de PosAtencion",e);
                Msg.messageOk(this, "postAttentionNOk", "postAttentionTitle");
                return;
			}
            resp = null;
            d =null;
        }finally{
            setCursor(null);
        }
    }

    /**
     * Sends the post-attention request for the current ticket off the event thread and hands the
     * reply, or null on failure, to respuestaPost.
     */
    class TaskPostAt extends SwingWorker<Document, Void> {

        @Override
        protected Document doInBackground() throws Exception {

            Document d = tx.postAttention(executive.getUsername(),MACS,attention.getTicket() ,attention.getTimeTicket());
            return  d;
        }

        @Override
        public void done() {
            try {
                    Document doc = get();
                    respuestaPost(doc);
            } catch (Exception e) {
                    log.error("Problemas en llamada a next ", e);
                    respuestaPost(null);
            }
        }
    }

}
