/*
 * Shows a modal Swing picker listing one executive's attentions, built from the XML Document that
 * Transacctions.attentionsExe returns for the user's username, and hides itself once a row is
 * chosen so the caller can read that row's values through the getters. load turns each "tx"
 * element into a row of dataValues, sorts the rows by scheduled hour and then arrival time, and
 * installs a read-only three-column table model. dataValues stays the source for the ticket
 * fields, because the model drops its extra columns. The 30-second Timer reruns load while it is
 * running, the inProgress flag keeps runs from overlapping, and closing the window stops the
 * Timer.
 */
package cl.sst.qcm.client;

import cl.sst.qcm.vo.UserVO;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JViewport;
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

public class ListDialog extends JDialog {
    private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Header texts for the three visible columns, read from the bundle at construction; a missing
     * key throws MissingResourceException when the dialog is created.
     */
    private String[] columnNames = { ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("ListTableAgenda"),
	    ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("ListTableLlego"),
	    ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("ListTableNombre") };
    public UserVO executive;
    private Transacctions tx = new Transacctions();

    /**
     * These three stay empty until a row is selected, and are reset to empty when load or
     * updateSelected fails.
     */
    private String ticketTmt = "";
    private String ticketNumber = "";
    private String ticketName = "";
    /**
     * Rows of six cells: 0 scheduled hour, 1 arrival as HH:mm, 2 the "cli" value, 4 the raw "tmt"
     * value, 5 the "t" value.
     */
    private Object[][] dataValues;
    private DefaultTableModel tb;

    /**
     * Set around each load so that a Timer tick arriving during a reload skips instead of starting
     * a second one.
     */
    private boolean inProgress = false;

    Timer timeUpdate;
    /**
     * Refresh data every 30 seconds
     */
    ActionListener updateListListener = new ActionListener() {
	// Any failure here is only logged, and the dialog stays as it was.
	public void actionPerformed(ActionEvent event) {
	    try {
		if (!isInProgress()) {
		    setInProgress(true);
		    // load data
		    load();
		    setInProgress(false);

		}
	    } catch (Exception e) {
		log.error("Problema", e);

	    }
	}
    };

    /** Creates new form ListDialog */
    public ListDialog(java.awt.Frame parent, boolean modal, UserVO ue) {
	super(parent, modal);
	initComponents();
	try {
	    executive = ue;
	    // load catches its own exceptions, so inProgress is cleared even when loading fails.
	    setInProgress(true);
	    // load data
	    load();
	    setInProgress(false);
	    // set Timer (not started here)
	    timeUpdate = new Timer(30000, updateListListener);
	} catch (Exception e) {
	    log.error("Problema carga inicial", e);
	}
    }

    private void load() {
	try {
	    // clear listTable content
	    listTable.setModel(new DefaultTableModel(null, columnNames));
	    // actual hour
	    SimpleDateFormat ff = new SimpleDateFormat("HH:mm");

	    Document doc = tx.attentionsExe(executive.getUsername());
	    if ( log.isInfoEnabled() ) log.info("Consulta citas realizada ");

	    MsgLbl.setText(" ");
	    Calendar now = Calendar.getInstance();
	    String time = ff.format(now.getTime());
	    now = null;
	    lblHora.setText("Hora Actual " + time);
	    time = "";
	    // Each "tx" element becomes one row, and its "cliInfo", "tmt", "cli" and "t" attributes
	    // must all exist; a missing one throws NullPointerException, which goes to the outer
	    // catch.
	    NodeList registros = doc.getElementsByTagName("tx");
	    dataValues = new String[registros.getLength()][6];
	    for (int i = 0; i < registros.getLength(); i++) {
		Node at = registros.item(i);
		String clientInfo = at.getAttributes().getNamedItem("cliInfo").getNodeValue();
		// These defaults hold when cliInfo has no matching key, so a row without HORA shows "No
		// Reservada".
		String hora = "No Reservada";
	    	String pagado = "N";
	    	String folio       = "";
		// cliInfo is a ";"-separated list of KEY=value pairs, and a pair matches when its text
		// contains the key; e.g. "HORA=09:30;PAGADO=S" gives hora "09:30". A pair without "="
		// throws, and the empty catch keeps whatever was parsed before it.
		try {
			String[] datos = clientInfo.split(";");
		    for (String string : datos) {
			if (string.indexOf("HORA") > -1) {
			    hora = string.split("=")[1];
			} else if (string.indexOf("PAGADO") > -1) {
			    pagado = string.split("=")[1];
			}  else if (string.indexOf("FOLIO") > -1) {
			    folio =  string.split("=")[1];
			}

		    }
		} catch (Exception e) {
		}
		
		dataValues[i][0] = hora;
		String fechaticket = at.getAttributes().getNamedItem("tmt").getNodeValue();
		// Characters 8–11 of tmt become the arrival time, so a tmt whose characters 8–11 are
		// "0930" shows "09:30". A tmt shorter than 12 characters throws, and the outer catch
		// handles it.
		dataValues[i][1] = fechaticket.substring(8,10) + ":" + fechaticket.substring(10,12);
		dataValues[i][2] = at.getAttributes().getNamedItem("cli").getNodeValue();

		dataValues[i][4] = at.getAttributes().getNamedItem("tmt").getNodeValue();
		dataValues[i][5] = at.getAttributes().getNamedItem("t").getNodeValue();
	    }
	    // sort by scheduled hour, then by arrival time
	    Arrays.sort(dataValues, new Comparator<Object>() {
		    public int compare(Object o1, Object o2) {
		      int result = 0;
		      String[] str1   = (String[]) o1; 
		      String[] str2   = (String[]) o2; 
		      if ((result = str1[0].compareTo(str2[0])) == 0  ){
			  result = str1[1].compareTo(str2[1]);
		      }
		      return result;
		    }
		  });

	    // DefaultTableModel keeps only as many cells per row as there are column names (three
	    // here), so cells 4 and 5 remain only in dataValues. The table row order matches
	    // dataValues because no row sorter is set.
	    listTable.setModel(new DefaultTableModel(dataValues, columnNames) {
		// Read-only cells
		public boolean isCellEditable(int rowIndex, int columnIndex) {
		    return false;
		}
	    });
	    listTable.setShowGrid(false);
	    listTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
	    // Assign a custom listener for the row selection events.
	    listTable.getSelectionModel().addListSelectionListener(new RowListener());
	    // Widths are recomputed after each reload because every setModel rebuilds the table's
	    // columns.
	    setAnchoColumnas();
	    repaint();
	} catch (Exception ex) {
	    log.error("No se cargo listado de pacientes medico", ex);
	    ticketName = "";
	    ticketNumber = "";
	    ticketTmt = "";
	    MsgLbl.setText("Problemas en carga de pacientes, cierre esta ventana e intente nuevamente");
	    // Hiding a modal dialog returns control to the code that opened it; the ticket fields are
	    // empty at that point.
	    this.setVisible(false);
	}
    }

    private class RowListener implements ListSelectionListener {
	public void valueChanged(ListSelectionEvent event) {
	    // Skips the intermediate events of a drag or a multi-step change, so updateSelected runs
	    // once per final selection.
	    if (event.getValueIsAdjusting()) {
		return;
	    }
	    updateSelected();
	}
    }

    /**
     * Trap for the red rows
     */
    private class ColorRenderer extends JLabel implements TableCellRenderer {
	/**
	 * Foreground turns red when model column 3 reads "red", ignoring case. Otherwise a null
	 * foreground makes the label inherit its parent's colour. The cell value itself is used as the
	 * background colour.
	 */
	public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected, boolean hasFocus,
		int row, int column) {
	    Color newColor = (Color) color;
	    setBackground(newColor);

	    String s = table.getModel().getValueAt(row, 3).toString();
	    if (s.equalsIgnoreCase("red")) {
		setForeground(Color.red);
	    } else {
		setForeground(null);
	    }

	    return this;
	}
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        listPanel = new javax.swing.JPanel();
        scrollPanel = new javax.swing.JScrollPane();
        listTable = new javax.swing.JTable();
        lblHora = new javax.swing.JLabel();
        MsgLbl = new javax.swing.JLabel();

        // Disposing the dialog fires windowClosing first, so formWindowClosing stops the Timer.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization"); // NOI18N
        setTitle(bundle.getString("List.Title")); // NOI18N
        setAlwaysOnTop(true);
        setBackground(java.awt.Color.white);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        // This runs after super(parent, modal), so the dialog is modal whatever the constructor's
        // flag says.
        setModal(true);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        java.util.ResourceBundle bundle1 = java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization"); // NOI18N
        listPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle1.getString("List.Panel.Title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 102))); // NOI18N

        listTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        listTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        listTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        listTable.setShowVerticalLines(false);
        listTable.getTableHeader().setReorderingAllowed(false);
        listTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                listTableMouseClicked(evt);
            }
        });
        scrollPanel.setViewportView(listTable);
        // The column selection model is limited to one column at a time as well, matching the
        // single-row mode.
        listTable.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        lblHora.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        lblHora.setForeground(new java.awt.Color(0, 51, 255));
        lblHora.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // Placeholder text; load overwrites both labels on every successful fetch.
        lblHora.setText("Hora Actual 10:32");

        MsgLbl.setForeground(new java.awt.Color(255, 51, 51));
        MsgLbl.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        MsgLbl.setText("e");

        javax.swing.GroupLayout listPanelLayout = new javax.swing.GroupLayout(listPanel);
        listPanel.setLayout(listPanelLayout);
        listPanelLayout.setHorizontalGroup(
            listPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, listPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(listPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(MsgLbl, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
                    .addComponent(scrollPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
                    .addComponent(lblHora, javax.swing.GroupLayout.PREFERRED_SIZE, 157, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        listPanelLayout.setVerticalGroup(
            listPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(listPanelLayout.createSequentialGroup()
                .addComponent(lblHora, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(scrollPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 148, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(MsgLbl)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(listPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(listPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(25, Short.MAX_VALUE))
        );

        pack();
    }

    private void listTableMouseClicked(java.awt.event.MouseEvent evt) {
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {

        // A Timer that exists but is not running needs no stop.
        if (timeUpdate != null) {
            if (timeUpdate.isRunning()) {
                timeUpdate.stop();
            }
        }
        if ( log.isInfoEnabled() ) log.info("Cierra Timers");
    }

    private void updateSelected() {
	try {
	    // Indexes dataValues by the selected view row. With nothing selected, getSelectedRow
	    // returns -1, the array access throws, and the catch leaves all three fields empty.
	    ticketName = (String) dataValues[listTable.getSelectedRow()][2];
	    ticketNumber = (String) dataValues[listTable.getSelectedRow()][5];
	    ticketTmt = (String) dataValues[listTable.getSelectedRow()][4];

	} catch (Exception e) {
	    ticketName = "";
	    ticketNumber = "";
	    ticketTmt = "";
	    MsgLbl.setText(" ");
	}
	// Any selection closes the picker, whether or not the fields were filled.
	this.setVisible(false);

    }

    public String getTicketTmt() {
	return ticketTmt;
    }

    public String getTicketNumber() {
	return ticketNumber;
    }

    public String getTicketName() {
	return ticketName;
    }

    private javax.swing.JLabel MsgLbl;
    private javax.swing.JLabel lblHora;
    private javax.swing.JPanel listPanel;
    private javax.swing.JTable listTable;
    private javax.swing.JScrollPane scrollPanel;

    /**
     * Read by the Timer listener to decide whether a tick should reload.
     */
    public synchronized boolean isInProgress() {
	return inProgress;
    }

    private void setInProgress(boolean inProgress) {
	this.inProgress = inProgress;
    }

    /**
     * Resize the columns
     */
    public void setAnchoColumnas() {
	// The table sits directly in the scroll pane's viewport, so its parent is the JViewport whose
	// current width is split among the columns.
	JViewport scroll = (JViewport) listTable.getParent();
	int ancho = scroll.getWidth();

	int anchoColumna = 0;

	TableColumnModel modeloColumna = listTable.getColumnModel();

	for (int i = 0; i < listTable.getColumnCount(); i++) {
	    TableColumn columnaTabla = modeloColumna.getColumn(i);

	    switch (i) {
		case 0:
		    // Multiplying before dividing keeps integer precision. For a width of 496 the
		    // preferred widths are 49, 74 and 372. A viewport not yet laid out has width 0, so
		    // every width becomes 0.
		    anchoColumna = 10 * ancho / 100;
		    break;
		case 1:
		    anchoColumna = 15 * ancho / 100;
		    break;
		case 2:
		    anchoColumna = 75 * ancho / 100;
		    break;
	    }

	    columnaTabla.setPreferredWidth(anchoColumna);
	}
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
	// Opens the dialog on the event thread with a fresh frame and no user, and exits the JVM when
	// the window closes.
	java.awt.EventQueue.invokeLater(new Runnable() {
	    public void run() {
		ListDialog dialog = new ListDialog(new javax.swing.JFrame(), true, null);

		dialog.addWindowListener(new java.awt.event.WindowAdapter() {
		    public void windowClosing(java.awt.event.WindowEvent e) {
			System.exit(0);
		    }
		});
		dialog.setVisible(true);
	    }
	});
    }

    /**
     * Applies the same hour-then-arrival ordering as the comparator inside load, over rows given
     * as String arrays.
     */
    class CustomerComparator implements Comparator {
	public int compare(Object o1, Object o2) {
	    int result = 0;
	    String[] str1   = (String[]) o1; 
	    String[] str2   = (String[]) o2; 
	    if ((result = str1[0].compareTo(str2[0])) == 0  ){
		result = str1[1].compareTo(str2[1]);
		
	    }
	    
	      return result;

	}

    }

}
