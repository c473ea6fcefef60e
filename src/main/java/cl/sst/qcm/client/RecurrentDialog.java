/*
 * A modal Swing dialog that shows an executive's recurrent attentions and lets them register a
 * ticket as recurrent with a repeat interval in minutes. A Swing Timer calls load() every 30
 * seconds. Each load fetches an XML document through Transacctions, copies the attributes of each
 * "tx" element into a string matrix, sorts it by time and installs a new read-only table model.
 * The add button checks the ticket text and the minutes (an integer of at least 5) and sends an
 * "add" operation. When the reply code is "000", it sets success and hides the dialog, so the
 * caller can then read isSuccess(). The public executive field must be assigned before a load or
 * an add runs, and the timer is stopped either by closing the window or by calling finishTasks().
 */
package cl.sst.qcm.client;

import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.vo.UserVO;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.LayoutStyle;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RecurrentDialog extends javax.swing.JDialog {
	
	/**
	 * The logger is named after the runtime class, so a subclass would log under its own name.
	 */
	private Logger log = Logger.getLogger(this.getClass().getName());
	
	/**
	 * Supplies the username for both the list query and the add request, and is read on every
	 * call, so it must be set before the first timer tick or button press.
	 */
	public cl.sst.qcm.vo.UserVO executive;
	/**
	 * Set only around each timer-driven load, so a tick that finds it still true skips that
	 * refresh.
	 */
	private boolean inProgress = false;
	/**
	 * Becomes true only after the server answers an add with code "000". Nothing in this class
	 * resets it.
	 */
	private boolean success = false;
	
	/**
	 * Created and started in the constructor, and stopped by formWindowClosing or finishTasks.
	 */
	Timer timeUpdate;
	private Transacctions tx = new Transacctions();	
	private cl.sst.qcm.utl.Functions fx = new Functions();
	
	/**
	 * Four headers in the order c3, c0, c1, c2. Rows built by load carry six values, but
	 * DefaultTableModel cuts each row down to the header count, so only time, t, id and cli appear
	 * on screen.
	 */
	private String[] columnNames =  new String[]{java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("recurrent.list.c3"),
			java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("recurrent.list.c0"),						
			java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("recurrent.list.c1"),
			java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("recurrent.list.c2")										
			};	
	
	/**
	 * Rebuilt on every load with one row per "tx" element. The six strings are the time, t, id,
	 * cli, t again and tid attributes.
	 */
	private String[][] dataValues;
	private DefaultTableModel tb;
	/**
	 * A single shared instance, so load can remove it before adding it again and the selection
	 * model never holds it twice across refreshes.
	 */
	private RowListener rowListener = new RowListener();
	
	/** Escucha para la actualización automática del listado de recurrentes */	
	ActionListener updateListener = new ActionListener() {
	// Exceptions are caught and logged here, which keeps the repeating timer alive after a failed
	// refresh.
	public void actionPerformed(ActionEvent event) {			
		
		try {
			if (!isInProgress()){
				setInProgress(true);			
				load();  
				setInProgress(false);
			}
		}catch (Exception e) {
			log.error("Problema",e);
		}		
	}
	};	
	
	/**
	 * Builds the UI, clears the placeholder texts and starts the refresh timer. The constructor
	 * does not call load, so the table stays without columns until the first tick or until a
	 * caller invokes load().
	 */
	public RecurrentDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		
		initComponents();
		try {
			
			MsgLbl.setText("");
			txtTicket.setText("");			
			txtMin.setText("");
			
			// 30000 ms is 30 seconds. A Swing Timer repeats by default and fires on the event
			// dispatch thread.
			timeUpdate = new Timer(30000,updateListener);  // Timer para actualizar el listado
			timeUpdate.start();
			
		}catch (Exception e) {
			log.error("Problema en carga inicial", e);
		}
		
	}

	/**
	 * Lays out a list panel with the table, an input panel with the ticket and minutes fields, and
	 * a red message label. The table starts with an empty model that has no columns.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new javax.swing.JPanel();
        scrollPanel = new javax.swing.JScrollPane();
        listTable = new javax.swing.JTable();
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        btnAdd = new javax.swing.JButton();
        txtTicket = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        txtMin = new javax.swing.JTextField();
        MsgLbl = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization");
        setTitle(bundle.getString("recurrent.title"));
        setAlwaysOnTop(true);
        // This forces modality on no matter what modal value was passed to the constructor.
        setModal(true);
        setResizable(false);
        // Closing the window with the title bar stops the refresh timer before the dialog is
        // disposed.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("recurrent.list")));

        listTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        listTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        listTable.setCellSelectionEnabled(true);
        listTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        listTable.setShowVerticalLines(false);
        listTable.getTableHeader().setReorderingAllowed(false);
        listTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                listTableMouseClicked(evt);
            }
        });

        scrollPanel.setViewportView(listTable);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 571, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(scrollPanel, GroupLayout.DEFAULT_SIZE, 551, Short.MAX_VALUE)
            .addContainerGap()))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 178, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(scrollPanel, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(15, Short.MAX_VALUE)))
        );

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("recurrent.add")));

        jLabel1.setText(bundle.getString("ClientTicket"));

        // The button label comes from a separate Spanish bundle, so unlike the other texts it does
        // not follow the default locale.
        java.util.ResourceBundle bundle1 = java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization_es");
        btnAdd.setText(bundle1.getString("buttonOk"));
        btnAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddActionPerformed(evt);
            }
        });

        // Gaining focus clears the field and resets its error border, so a retry always starts
        // from an empty field.
        txtTicket.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                txtTicketFocusGained(evt);
            }
        });

        jLabel2.setText(bundle.getString("recurrent.timer"));

        txtMin.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                txtMinFocusGained(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jLabel1)
            .addGap(18, 18, 18)
            .addComponent(txtTicket, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(jLabel2)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(txtMin, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 148, Short.MAX_VALUE)
            .addComponent(btnAdd)
            .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(btnAdd)
            .addComponent(jLabel1)
            .addComponent(txtTicket, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(jLabel2)
            .addComponent(txtMin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(14, Short.MAX_VALUE))
        );

        MsgLbl.setForeground(new java.awt.Color(255, 51, 51));
        MsgLbl.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The placeholder "e" is replaced with an empty string in the constructor.
        MsgLbl.setText("e");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addComponent(jPanel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addContainerGap())
            .addGroup(layout.createSequentialGroup()
            .addComponent(MsgLbl, GroupLayout.DEFAULT_SIZE, 572, Short.MAX_VALUE)
            .addGap(21, 21, 21))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(MsgLbl)
            .addContainerGap(25, Short.MAX_VALUE))
        );

        pack();
    }//GEN-END:initComponents

private void listTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_listTableMouseClicked
  
    }//GEN-LAST:event_listTableMouseClicked

/**
 * Validates the input in order (ticket present, minutes present, minutes numeric and at least 5)
 * and stops at the first failure with a message. Only after all checks pass does it lock the
 * inputs and call the server.
 */
private void btnAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddActionPerformed
        
	try {
	
// Obtenemos ingreso de ticket y minutos
	txtTicket.setText(txtTicket.getText().toUpperCase());
	
    String ticketID = txtTicket.getText();
    String min = txtMin.getText();
    
    // A ticket made only of spaces counts as empty, but the text that is sent is not trimmed.
    if (txtTicket.getText().trim().length() == 0) {
        			MsgLbl.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("msgInsertTicket"));		        	
        			txtTicket.setBorder(javax.swing.BorderFactory.createEtchedBorder(new java.awt.Color(255, 102, 102), null));
        			return;
        }

    if (txtMin.getText().trim().length() == 0) {
        MsgLbl.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("msgInsertMin"));		        	
        txtMin.setBorder(javax.swing.BorderFactory.createEtchedBorder(new java.awt.Color(255, 102, 102), null));
        return;
    }
    
    int number = 0;
	
    // Validamos Minutos
	try {
		// The minutes are parsed without trimming. "4" is rejected as too small, "10" passes, and
		// " 10" throws, which falls to the "notNumber" message.
		number = Integer.parseInt(min);
		if (number < 5){
			MsgLbl.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("msgInsertMinMin"));		                    					
			return;
		}
	} catch (Exception e) {  // Minutos no son números
		if(log.isDebugEnabled()) 
			log.debug("Codigo de verificacion ingresado no es numerico", e);
        MsgLbl.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("notNumber"));		        	
        txtMin.setBorder(javax.swing.BorderFactory.createEtchedBorder(new java.awt.Color(255, 102, 102), null));
        return;
	}
	
	// Ingresamos el ticket como atencion recurrente
	Document doc;		

	// The inputs stay locked while the request runs, and the finally block unlocks them on
	// success, on a rejection and on an exception.
	btnAdd.setEnabled(false);
	txtTicket.setEditable(false);			
	txtMin.setEditable(false);

try{             
    	// The minutes go to the server as the raw field text, not as the parsed number. The call
    	// also sends the username and the result of fx.getMACs().
    	doc = tx.attentionsRecurrentOp(executive.getUsername(), fx.getMACs(), txtTicket.getText(), txtMin.getText(), "add");
	// Takes the first "code" element. If the reply has none, item(0) returns null and the next
	// line throws, which shows the SystemProblem message.
	Node resp = doc.getElementsByTagName("code").item(0);
	
	// On "000" the dialog is only hidden. Hiding does not fire windowClosing, so from here the
	// timer stops only through finishTasks().
	if (resp.getTextContent().equalsIgnoreCase("000")){
		if (log.isDebugEnabled()) 
			log.debug("Ingreso a recurrente OK");
		setSuccess(true);   // Ingreso correcto, success es true	
		setVisible(false);
	}else{
        if (log.isDebugEnabled())
        	log.debug("No es posible efectuar el ingreso de la atencion recurrente");
        // Any code other than "000" leaves the dialog open with the recurrent.notFound message so
        // the user can correct the ticket.
        MsgLbl.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("recurrent.notFound"));		            		        	
	}
	
} catch (Exception ex) {
    log.error("Problema ", ex);
    MsgLbl.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));		    	    	    	
} finally {
    btnAdd.setEnabled(true);
	txtTicket.setEditable(true);			
	txtMin.setEditable(true);
}
	
} catch (Exception e){
	}
	
    }//GEN-LAST:event_btnAddActionPerformed

	/**
	 * Clears the field, its red border and the message. The message is set to a single space
	 * instead of being left empty.
	 */
	private void txtMinFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtMinFocusGained
		txtMin.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		txtMin.setText("");
		MsgLbl.setText(" ");				
		
	}//GEN-LAST:event_txtMinFocusGained

	private void txtTicketFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtTicketFocusGained
		txtTicket.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		txtTicket.setText("");
		MsgLbl.setText(" ");				
		
	}//GEN-LAST:event_txtTicketFocusGained

	/**
	 * Stops the timer only when it exists and is running. The log line is written either way.
	 */
	private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
		
		if (timeUpdate != null){ 
			if (timeUpdate.isRunning())
						timeUpdate.stop();
			}
		
			if (log.isInfoEnabled()) 
				log.info("Cierra Timers");
		
	}//GEN-LAST:event_formWindowClosing

	/**
	 * Fetches the executive's recurrent list and rebuilds the table from it. Any failure is
	 * logged, shows a message and hides the dialog.
	 */
	public void load(){

		try{
	    	// Installing an empty model with headers first means that a failure later in this
	    	// method leaves an empty table instead of stale rows.
	    	listTable.setModel(new DefaultTableModel(null,columnNames));
	    	
    		SimpleDateFormat ft = new SimpleDateFormat("hhmm");
    		SimpleDateFormat ff = new SimpleDateFormat("hh:mm");
    		
	    	// Queries the server with the executive's username. If executive is null, this throws
	    	// and the catch block hides the dialog.
	    	Document doc = tx.attentionsRecurrent(executive.getUsername());
	    	
	    	if(log.isInfoEnabled()) 
	    		log.info("Consulta pacientes recurrentes realizada ");	    					
			MsgLbl.setText(" ");          
					
			// Listado de pacientes en recurrente
			
	    	Calendar cal = Calendar.getInstance();
			
			String t = ff.format(cal.getTime());
			
			cal = null;
						
			// Each "tx" element becomes one row. If any of the attributes time, t, id, cli or tid
			// is missing, getNamedItem returns null and the row loop throws.
			NodeList registros = doc.getElementsByTagName("tx");
			
			dataValues = new String[registros.getLength()][6];
			
			
			for (int i=0; i<registros.getLength();i++) {
				
				Node pend = registros.item(i);
				
				dataValues[i][0] = pend.getAttributes().getNamedItem("time").getNodeValue();
				dataValues[i][1] = pend.getAttributes().getNamedItem("t").getNodeValue();
				dataValues[i][2] = pend.getAttributes().getNamedItem("id").getNodeValue();
				dataValues[i][3] = pend.getAttributes().getNamedItem("cli").getNodeValue();
				
				dataValues[i][4] = pend.getAttributes().getNamedItem("t").getNodeValue();					
				dataValues[i][5] = pend.getAttributes().getNamedItem("tid").getNodeValue();
				
			}			
			
			// Ordena por hora de creación del ticket
			Arrays.sort(dataValues,new Comparator<Object> () {
				@Override
				public int compare(Object o1, Object o2) {
					int result = 0;
					String str1[] = (String[]) o1;
					String str2[] = (String[]) o2;					
					result = str1[0].compareTo(str2[0]);
					if(result == 0)
						result = str1[1].compareTo(str2[1]);
						return result;
					    }
			});			
			
			// Overriding isCellEditable makes every cell read-only, so a double click cannot
			// change the displayed data.
			listTable.setModel(new javax.swing.table.DefaultTableModel(dataValues, columnNames) {			
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
			});

			listTable.setShowGrid(false);			
			listTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			// setModel keeps the same selection model, so the listener is removed before it is
			// added again to avoid a second registration on every refresh.
			listTable.getSelectionModel().removeListSelectionListener(rowListener);
			listTable.getSelectionModel().addListSelectionListener(rowListener);								
			// Widths are recomputed after every model swap, because a new model rebuilds the
			// columns with default widths.
			setAnchoColumnas();			
			repaint();
			
	    	} catch (Exception ex) {
	           	log.error("No se cargo listado de pacientes recurrentes", ex);
	           	// This message is hard-coded in Spanish instead of coming from the bundle. It is
	           	// set just before the dialog is hidden.
	           	MsgLbl.setText("Problemas en carga recurrentes, cierre esta ventana e intente nuevamente");
				setVisible(false);
	           	
		}
	
	}

	/**
	 * Reads column 0 of the selected row. With no selection, getSelectedRow returns -1, getValueAt
	 * throws, and the exception is swallowed.
	 */
	private void updateSelected(){
		
		try{ 
				
		String timeTicket = (String) listTable.getModel().getValueAt(listTable.getSelectedRow(),0);
		
		 } catch (Exception e){
		 }
		
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JLabel MsgLbl;
	private javax.swing.JButton btnAdd;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JTable listTable;
	private javax.swing.JScrollPane scrollPanel;
	private javax.swing.JTextField txtMin;
	private javax.swing.JTextField txtTicket;
	public boolean isInProgress() {
		return inProgress;
	}
	private void setInProgress(boolean inProgress) {
		this.inProgress = inProgress;
	}
	
	// End of variables declaration//GEN-END:variables
	
	/**
	 * Clase para hacer comprobaciones cada cambio de selección del usuario
	 * 
	 */
	private class RowListener implements ListSelectionListener {
		/**
		 * Ignores events fired while the selection is still being adjusted, so updateSelected runs
		 * once for each settled selection.
		 */
		public void valueChanged(ListSelectionEvent event) {
			if (event.getValueIsAdjusting())
				return;			
			updateSelected();			
		}
	}

	/**
	 * Renderer que colorea en rojo las filas cuya columna 3 contiene "red"
	 * 
	 */
	private class ColorRenderer extends JLabel implements TableCellRenderer {
		
		/**
		 * Uses the cell value cast to Color as the background. The foreground turns red when the
		 * text in model column 3 equals "red" in any case, and otherwise goes back to the default.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object color, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Color newColor = (Color) color;
			setBackground(newColor);
			String s = table.getModel().getValueAt(row, 3).toString(); 				
			
			if (s.equalsIgnoreCase("red")){				
				setForeground(Color.red);
				}else{
					setForeground(null);
				}
			
			return this;
		}
	}
	
	/**
	 * Splits the viewport width into 7%, 7%, 20% and 66% for the four columns, using integer
	 * division. A width of 550 gives 38, 38, 110 and 363. A viewport that has not been laid out
	 * yet has width 0, so every column gets 0.
	 */
	public void setAnchoColumnas() {
        // Assumes the table sits directly inside a scroll pane viewport, which initComponents sets
        // up with setViewportView.
        JViewport scroll = (JViewport)listTable.getParent();
        int ancho = scroll.getWidth();
        int anchoColumna=0;
        TableColumn columnaTabla;
        TableColumnModel modeloColumna = listTable.getColumnModel();
        for (int i=0; i< listTable.getColumnCount(); i++) {
            columnaTabla = modeloColumna.getColumn(i);
            switch (i) {
			case 0:
				anchoColumna = 7*ancho/100;
				break;
			case 1:
				anchoColumna = 7*ancho/100;					
				break;
			case 2:
				anchoColumna = 20*ancho/100;					
				break;
			case 3:
				anchoColumna = 66*ancho/100;					
				break;			
			}
                columnaTabla.setPreferredWidth(anchoColumna);
            }
        }	

	/**
	 * Read by the caller after the dialog hides, to tell whether an add was accepted.
	 */
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}	

	/**
	 * Stops the refresh timer when the dialog is hidden rather than closed, and swallows any
	 * exception from doing so.
	 */
	void finishTasks(){
		try{
			if (timeUpdate != null)
				if (timeUpdate.isRunning())
					timeUpdate.stop();
		}catch (Exception e) {
		}
	}	
	
	/**
	 * Standalone launcher with a throwaway frame. executive stays null here, and closing the
	 * dialog ends the JVM.
	 */
	public static void main(String args[]) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				RecurrentDialog dialog = new RecurrentDialog(new javax.swing.JFrame(), true);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}
	
}
