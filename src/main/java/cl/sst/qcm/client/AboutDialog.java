/*
 * An undecorated, always-on-top modal about box that lays text labels over a fixed image inside a
 * layered pane, with its default texts read from the client's resource bundle. The caller supplies
 * version, MAC and organization strings through the setters. Only setVersion pushes the stored
 * values into the labels and starts a one-shot five-second timer that hides the dialog, so setMACs
 * and setOrganization must be called before setVersion for their values to appear.
 */
package cl.sst.qcm.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class AboutDialog extends JDialog {

    private String version = "";
    private Timer timerClose;
    private String MACs;
    private String organization;
    private JLabel aboutApplication;
    private JLabel aboutDescription;
    private JLabel aboutEnterprise1;
    private JLabel aboutImage;
    private JLabel aboutNLicense;
    private JLayeredPane jLayeredPane1;

    public AboutDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // Hides the dialog rather than disposing it, 5000 ms after load starts the timer; with
        // repeats turned off it fires once per start.
        timerClose = new Timer(5000, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // close
                setVisible(false);
            }
        });
        timerClose.setRepeats(false);
    }

    private void initComponents() {

        jLayeredPane1 = new JLayeredPane();
        aboutDescription = new JLabel();
        aboutApplication = new JLabel();
        aboutNLicense = new JLabel();
        aboutEnterprise1 = new JLabel();
        aboutImage = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Keys looked up here must exist in the bundle, since a missing key makes getString throw
        // MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization");
        setTitle(bundle.getString("aboutTitle"));
        setAlwaysOnTop(true);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        // Whatever modal flag the constructor passed, the dialog ends up modal after this call.
        setModal(true);
        setName("about");
        setUndecorated(true);
        setResizable(false);

        aboutDescription.setFont(new java.awt.Font("Tahoma", 0, 10));
        aboutDescription.setForeground(new java.awt.Color(153, 153, 153));
        aboutDescription.setText(bundle.getString("aboutDescription"));
        aboutDescription.setAutoscrolls(true);

        // The layered pane has no layout manager, so each label is placed only by its setBounds
        // call.
        jLayeredPane1.add(aboutDescription);
        aboutDescription.setBounds(10, 120, 350, 13);

        aboutApplication.setFont(new java.awt.Font("Tahoma", 0, 18));
        aboutApplication.setForeground(new java.awt.Color(102, 102, 102));
        aboutApplication.setHorizontalAlignment(SwingConstants.LEFT);
        aboutApplication.setText(bundle.getString("aboutApplication"));

        jLayeredPane1.add(aboutApplication);
        aboutApplication.setBounds(290, 80, 70, 45);

        aboutNLicense.setFont(new java.awt.Font("Arial", 0, 8));
        aboutNLicense.setForeground(new java.awt.Color(153, 153, 153));
        // Placeholder texts stay visible until load replaces them.
        aboutNLicense.setText("N Licencia");

        jLayeredPane1.add(aboutNLicense);
        aboutNLicense.setBounds(80, 150, 290, 20);

        aboutEnterprise1.setFont(new java.awt.Font("Arial", 0, 8));
        aboutEnterprise1.setForeground(new java.awt.Color(153, 153, 153));
        aboutEnterprise1.setText("Empresa");

        jLayeredPane1.add(aboutEnterprise1);
        aboutEnterprise1.setBounds(80, 130, 280, 30);

        aboutImage.setHorizontalAlignment(SwingConstants.LEFT);
        aboutImage.setIcon(new ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/splashQCM.JPG"))); // NOI18N

        // Added last within the same default layer, the image sits below the earlier labels, so
        // the text is painted over it.
        jLayeredPane1.add(aboutImage);
        aboutImage.setBounds(0, 0, 370, 184);

        // Fixes the content pane to the pane's 369 by 183 preferred size, which pack then uses to
        // size the window.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLayeredPane1, GroupLayout.PREFERRED_SIZE, 369, GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLayeredPane1, GroupLayout.PREFERRED_SIZE, 183, GroupLayout.PREFERRED_SIZE));

        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Standalone preview built on the event thread. It never calls setVersion, so the labels
        // keep their default texts and the close timer is not started.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new AboutDialog(new javax.swing.JFrame(), true).setVisible(true);
            }
        });
    }

    /**
     * Copies all three stored strings into their labels at once. A null MACs or organization
     * leaves that label blank.
     */
    private void load() {
        aboutApplication.setText(version);
        aboutNLicense.setText(MACs);
        aboutEnterprise1.setText(organization);
        timerClose.start();
    }

    public String getVersion() {
        return version;
    }

    /**
     * The only setter that refreshes the labels and starts the auto-close timer.
     */
    public void setVersion(String version) {
        this.version = version;

        load();
    }

    public String getMACs() {
        return MACs;
    }

    /**
     * Stores the value only; it reaches the screen on the next setVersion call.
     */
    public void setMACs(String MACs) {
        this.MACs = MACs;
    }

    public String getOrganization() {
        return organization;
    }

    /**
     * Like setMACs, this has no visible effect until setVersion runs load.
     */
    public void setOrganization(String organization) {
        this.organization = organization;
    }
}
