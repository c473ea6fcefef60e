package cl.sst.qcm.client;

import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.vo.UserVO;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Clase que se encarga de procesar los eventos de rellamado de los Ticket
 * @see JDialog
 */
public class RecallDialog extends javax.swing.JDialog
{

   private Transacctions t = new Transacctions();
   private Functions fx = new Functions();
   private Logger logger = Logger.getLogger(this.getClass().getName());
   // datos ejecutiva
   public UserVO executive;
   // indica si el re llamado fue exitoso
   private boolean success = false;
   // controles de la ventana
   private javax.swing.JCheckBox asingCheck;
   private javax.swing.JLabel clientTicket;
   private javax.swing.JTextField clientTicketSearchTxt;
   private javax.swing.JLabel errorLabel;
   private javax.swing.JTextPane recalInfo;
   private javax.swing.JPanel recallPanel;
   private javax.swing.JScrollPane recallScroll;
   private javax.swing.JButton ticketSearchBtn;

   /**
    * Metodo que crea la ventana de diálogo
    * @param parent Ventana padre que despliega el modulo
    * @param modal Indica si el modulo se presenta como modal o no
    */
   public RecallDialog(java.awt.Frame parent, boolean modal)
   {
      super(parent, modal);
      initComponents();
   }

   /**
    * Metodo que se encarga de crear los controles de la ventana
    */
   private void initComponents()
   {

      recallPanel = new javax.swing.JPanel();
      clientTicket = new javax.swing.JLabel();
      clientTicketSearchTxt = new javax.swing.JTextField();
      ticketSearchBtn = new javax.swing.JButton();
      recallScroll = new javax.swing.JScrollPane();
      recalInfo = new javax.swing.JTextPane();
      asingCheck = new javax.swing.JCheckBox();
      errorLabel = new javax.swing.JLabel();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization");
      setTitle(bundle.getString("menuRecall"));
      setAlwaysOnTop(true);
      // Forces modality whatever modal argument was passed to the constructor.
      setModal(true);

      recallPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("recallTitle"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 102)));

      clientTicket.setText(bundle.getString("ClientTicket"));

      clientTicketSearchTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);
      clientTicketSearchTxt.addActionListener(new java.awt.event.ActionListener()
      {

         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            clientTicketSearchTxtActionPerformed(evt);
         }
      });
      clientTicketSearchTxt.addFocusListener(new java.awt.event.FocusAdapter()
      {

         @Override
         public void focusGained(java.awt.event.FocusEvent evt)
         {
            clientTicketSearchTxtFocusGained(evt);
         }
      });

      ticketSearchBtn.setText(bundle.getString("buttonOk"));
      ticketSearchBtn.addActionListener(new java.awt.event.ActionListener()
      {

         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            ticketSearchBtnActionPerformed(evt);
         }
      });

      recalInfo.setEditable(false);
      recalInfo.setText(bundle.getString("RecallInfo"));
      recallScroll.setViewportView(recalInfo);

      asingCheck.setText(bundle.getString("RecallAsing"));
      asingCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
      asingCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));

      errorLabel.setForeground(new java.awt.Color(255, 51, 51));
      errorLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
      // Placeholder text so pack() reserves room for the label. load() clears it before use.
      errorLabel.setText("error");

      GroupLayout recallPanelLayout = new GroupLayout(recallPanel);
      recallPanel.setLayout(recallPanelLayout);
      recallPanelLayout.setHorizontalGroup(
              recallPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, recallPanelLayout.createSequentialGroup().addContainerGap().addGroup(recallPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(recallScroll, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 477, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.LEADING, recallPanelLayout.createSequentialGroup().addComponent(clientTicket).addGap(66, 66, 66).addComponent(clientTicketSearchTxt, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(ticketSearchBtn, GroupLayout.DEFAULT_SIZE, 127, Short.MAX_VALUE)).addGroup(GroupLayout.Alignment.LEADING, recallPanelLayout.createSequentialGroup().addComponent(asingCheck).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(errorLabel, GroupLayout.PREFERRED_SIZE, 430, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
      recallPanelLayout.setVerticalGroup(
              recallPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(recallPanelLayout.createSequentialGroup().addContainerGap().addGroup(recallPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(clientTicket).addComponent(clientTicketSearchTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(ticketSearchBtn)).addGroup(recallPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(recallPanelLayout.createSequentialGroup().addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(asingCheck).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE)).addGroup(recallPanelLayout.createSequentialGroup().addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(errorLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))).addGap(7, 7, 7).addComponent(recallScroll, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE).addContainerGap()));

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
              layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(recallPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
      layout.setVerticalGroup(
              layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(recallPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));

      pack();
   }

   /**
    * Metodo que se encarga de llamar al boton de buscar
    * @param evt Controla el evento para el campo de ticket
    */
   private void clientTicketSearchTxtActionPerformed(java.awt.event.ActionEvent evt)
   {
      // Enter in the ticket field triggers the same search, but only while the button is enabled.
      // This keeps a second request from starting while one is still running.
      if (ticketSearchBtn.isEnabled())
      {
         ticketSearchBtnActionPerformed(evt);
      }
   }

   /**
    * Metodo que se encarga de validar si el campo ticket  esta ingresado y da un Re llamado
    * @param evt Controla el evento para el boton buscar
    */
   private void ticketSearchBtnActionPerformed(java.awt.event.ActionEvent evt)
   {
      try
      {
         // A blank or all-space ticket is rejected before any call. The field gets a red border
         // until it is focused again.
         if (clientTicketSearchTxt.getText().trim().length() == 0)
         {
            errorLabel.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("msgInsertTicket"));
            clientTicketSearchTxt.setBorder(BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
            return;
         }

         if (logger.isDebugEnabled())
         {
            logger.debug("Ingreso Re Llamado de ticket " + clientTicketSearchTxt.getText().toUpperCase());
         }
         clientTicketSearchTxt.setBorder(BorderFactory.createEtchedBorder());
         errorLabel.setText(" ");
         // Shows the ticket trimmed and upper-cased, the same form TaskRecall sends.
         clientTicketSearchTxt.setText(clientTicketSearchTxt.getText().trim().toUpperCase());

         // realiza llamada al comportamiento para ingresar llamada
         TaskRecall taskRecall = new TaskRecall();
         // TaskRecall is constructed on the event thread, so the ticket and assign flag are fixed
         // at click time. execute() then runs the service call on a worker thread.
         taskRecall.execute();
         // The wait cursor and disabled button stay until the finally block in respuestaRecall.
         // That block runs on success, rejection and failure alike.
         setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         ticketSearchBtn.setEnabled(false);
      }
      catch (Exception e)
      {
         logger.error("Problemas el ingresar ticket para Rellamado", e);
         errorLabel.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
      }
   }

   /**
    * Metodo que se encarga de retirar el borde del campo que detecto error
    * @param evt Controla el evento para el campo de ticket
    */
   private void clientTicketSearchTxtFocusGained(java.awt.event.FocusEvent evt)
   {
      clientTicketSearchTxt.setBorder(BorderFactory.createEtchedBorder());
      errorLabel.setText(" ");
   }

   /**
    * Metodo que configura los controles a una situacion neutral
    */
   public void load()
   {
      errorLabel.setText(" ");
      // Resets the dialog before each showing: assign checked, field empty, and no success carried
      // over from an earlier recall.
      asingCheck.setSelected(true);
      clientTicketSearchTxt.setText("");
      setSuccess(false);
   }

   /**
    * Metodo principal que levanta la ventana de re llamado
    * @param args the command line arguments
    */
   public static void main(String args[])
   {
      java.awt.EventQueue.invokeLater(new Runnable()
      {

         public void run()
         {
            new RecallDialog(new javax.swing.JFrame(), true).setVisible(true);
         }
      });
   }

   /**
    * Metodo obtiente si se ejecuto un re llamado exitoso
    * @return success Indica si el re llamado fue exitoso
    */
   public boolean isSuccess()
   {
      return success;
   }

   /**
    * Metodo que define si se ejecuto un re llamado exitoso
    * @param _success Indica si el re llamado fue exitoso
    */
   
   public void setSuccess( boolean _success )
   {
      success = _success;
   }

   /**
    * Metodo que procesa la respuesta del servicio de re llamado
    * @param d Mensaje de respuesta del servicio
    */
   private void respuestaRecall( Document d )
   {
      try
      {

         // done() passes a null document after a failed call. That null throws here and falls
         // through to the SystemProblem message. Only the first code element counts: 000 is
         // success, and every other value shows noFoundTicketRecall.
         Node resp = d.getElementsByTagName("code").item(0);
         if (resp.getTextContent().equalsIgnoreCase("000"))
         {
            if (logger.isDebugEnabled())
            {
               logger.debug("Ingreso Re Llamado efectuado");
            }
            success = true;
            // Hiding a modal dialog returns control to the code that opened it, which then reads
            // isSuccess().
            setVisible(false);
         }
         else
         {
            if (logger.isDebugEnabled())
            {
               logger.debug("No es posible reingresar el ticket a rellamado");
            }
            errorLabel.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("noFoundTicketRecall"));
         }
      }
      catch (Exception e)
      {
         logger.error("Problemas el ingresar ticket para Rellamado", e);
         errorLabel.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
      }
      finally
      {
         // Runs on every outcome. This is the only place where the button and cursor are restored
         // after a request starts.
         setCursor(null);
         ticketSearchBtn.setEnabled(true);
      }
   }

   /**
    * Clase interna que ejecuta en forma asincrona la accion de re llamado
    */
   class TaskRecall extends javax.swing.SwingWorker<Document, Void>
   {
      /**
       * Both values are read from Swing controls when the worker is constructed on the event
       * thread, so doInBackground never touches the controls. asign is "1" when the checkbox is
       * ticked and "0" otherwise.
       */
      String ticket = clientTicketSearchTxt.getText().trim().toUpperCase();
      String asign = asingCheck.isSelected() ? "1" : "0";

      /**
       * Proceso que realiza la llamada al servicio de re llamado
       * @return d Documento del mensaje de respuesta XML
       * @throws Exception Si falla la llamada al servicio
       */
      @Override
      protected Document doInBackground() throws Exception
      {
         // Runs off the event thread. A null executive or a failing call throws here, and the
         // failure comes back through get() in done().
         Document d = t.reCall(RecallDialog.this.executive.getUsername(), RecallDialog.this.fx.getMACs(), ticket, asign);
         return d;

      }

      /**
       * Metodo que registra el comportamiento despues de la ejecucion de doInBackground
       */
      @Override
      public void done()
      {
         // done() runs on the event thread, so respuestaRecall can update controls directly.
         try
         {
            // get() rethrows any failure from doInBackground wrapped in an ExecutionException.
            Document doc = get();
            respuestaRecall(doc);
         }
         catch (Exception e)
         {
            logger.error("Problemas en llamada a nextConfirm ", e);
            respuestaRecall(null);
         }

      }
   }
}
