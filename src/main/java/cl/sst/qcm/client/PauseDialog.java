package cl.sst.qcm.client;

import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.vo.ReasonPauseVO;
import cl.sst.qcm.vo.UserVO;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Clase que se encarga de procesar los eventos de pausa de la ejecutiva
 * @see JDialog
 */
public class PauseDialog extends JDialog
{

   private Transacctions t = new Transacctions();
   private Functions fx = new Functions();
   private Logger logger = Logger.getLogger(this.getClass().getName());
   /**
    * Holds the reasons in the same order as the list model, so a selected index in pauseList is
    * also an index into this list.
    */
   private java.util.List<ReasonPauseVO> motivosPausa = new ArrayList<ReasonPauseVO>();
   // datos ejecutiva
   public UserVO executive;
   // controles de la ventana
   private JLabel errorLabel;
   private JList pauseList;
   private JButton pauseOk;
   private JPanel pausePanel;
   private JScrollPane pauseScroll;

   /**
    * Metodo que crea la ventana de diálogo
    * @param parent Ventana padre que despliega el modulo
    * @param modal Indica si el modulo se presenta como modal o no
    */
   public PauseDialog(java.awt.Frame parent, boolean modal)
   {
      super(parent, modal);
      initComponents();
      // A single space replaces the "error" text used while packing, so the label is cleared but
      // still holds one line of text.
      errorLabel.setText(" "); 
   }

   /**
    * Metodo realiza la carga de los motivos de pausa
    * @param pausas Lista de motivos de pausa
    */
   public void loadReasonsPause(List<ReasonPauseVO> pausas)
   {
      try
      {
         // The list is kept by reference. The model below is built from it in the same order,
         // which lets pauseOkActionPerformed map a selected index back to its reason.
         motivosPausa = pausas;
         DefaultListModel listModel = new DefaultListModel();
         for (ReasonPauseVO rp : pausas)
         {
            listModel.addElement(rp.getReason());
         }
         pauseList.setModel(listModel);
      }
      catch (Exception e)
      {
         // A null list or a failing getReason() only reaches this log. The model is not replaced,
         // so the previously shown reasons stay.
         logger.error("Problemas carga motivos de pausa", e);
      }

   }

   /**
    * Metodo que se encarga de crear los controles de la ventana
    */
   private void initComponents()
   {
      pausePanel = new javax.swing.JPanel();
      pauseScroll = new javax.swing.JScrollPane();
      pauseList = new javax.swing.JList();
      pauseOk = new javax.swing.JButton();
      errorLabel = new javax.swing.JLabel();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization");
      setTitle(bundle.getString("pauseTitle"));
      setAlwaysOnTop(true);
      setResizable(false);

      pausePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("pauseTitle"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 102)));

      // At most one selection, so getSelectedIndex() names a single reason.
      pauseList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
      pauseList.addFocusListener(new java.awt.event.FocusAdapter()
      {
         @Override
         public void focusGained(java.awt.event.FocusEvent evt)
         {
            pauseListFocusGained(evt);
         }
      });
      pauseScroll.setViewportView(pauseList);

     
      pauseOk.setText(bundle.getString("buttonOk"));
      pauseOk.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            pauseOkActionPerformed(evt);
         }
      });

      errorLabel.setForeground(new java.awt.Color(255, 51, 51));
      errorLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
      // Placeholder text so pack() reserves room for the label. The constructor clears it
      // afterwards.
      errorLabel.setText("error");

      GroupLayout pausePanelLayout = new GroupLayout(pausePanel);
      pausePanel.setLayout(pausePanelLayout);
      pausePanelLayout.setHorizontalGroup(
              pausePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, pausePanelLayout.createSequentialGroup().addGroup(pausePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(GroupLayout.Alignment.LEADING, pausePanelLayout.createSequentialGroup().addContainerGap().addComponent(pauseScroll, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)).addGroup(GroupLayout.Alignment.LEADING, pausePanelLayout.createSequentialGroup().addContainerGap(310, Short.MAX_VALUE).addComponent(pauseOk, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)).addComponent(errorLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)).addContainerGap()));
      pausePanelLayout.setVerticalGroup(
              pausePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pausePanelLayout.createSequentialGroup().addComponent(pauseScroll, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(pauseOk).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE).addComponent(errorLabel).addContainerGap()));

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
              layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(pausePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
      layout.setVerticalGroup(
              layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(pausePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));

      pack();
   }

   /**
    * Metodo que se encarga de validar los controles del formulario para aplicar pausa
    * @param evt Controla el evento para el boton aceptar
    */
   private void pauseOkActionPerformed(java.awt.event.ActionEvent evt)
   {
      // -1 means no reason is selected. No call is made, and the list keeps a red border until it
      // gains focus again.
      if (pauseList.getSelectedIndex() == -1)
      {
         errorLabel.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("pauseErrorSelectedRequired"));
         pauseList.setBorder(BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
         return;
      }
      if (logger.isDebugEnabled())
      {
         logger.debug("Llamada servicio pausa");
      }
      try
      {

         ReasonPauseVO rp = motivosPausa.get(pauseList.getSelectedIndex());
         // The service call runs on the event thread inside this listener, so the dialog does not
         // repaint until it returns. A null executive ends in the catch below with the
         // SystemProblem message.
         Document d = t.pause(executive.getUsername(), fx.getMACs(), "0", rp.getId());
         String msjError = "";
         fx.printNode(d, "");
         // procesa respuesta del servicio
         Node resp = d.getElementsByTagName("code").item(0);
         // Only the first code element is read, and case is ignored. 000 marks success. 001, 002
         // and callNoValid each have their own message key, and any other value shows userNoExist.
         // A reply without a code element ends in the catch below.
         if (resp.getTextContent().equalsIgnoreCase("000"))
         {
            if (logger.isDebugEnabled())
            {
               logger.debug("Marca Pausa efectuada");
            }
            // indica al modulo principal que la pausa fue marcada exitosamente
            paused = true;
            // The dialog is hidden instead of disposed. For a modal dialog this returns control to
            // whoever called setVisible(true), which can then read isPaused().
            setVisible(false);
            return;
         }
         else if (resp.getTextContent().equalsIgnoreCase("001"))
         {
            if (logger.isDebugEnabled())
            {
               logger.debug("Tiene clientes asignados");
            }
            msjError = "pauseNot";
         }
         else if (resp.getTextContent().equalsIgnoreCase("002"))
         {
            if (logger.isDebugEnabled())
            {
               logger.debug("Modulo no configurado");
            }
            msjError = "loginUsernameModuleNotConfig";
         }
         else if (resp.getTextContent().equalsIgnoreCase("callNoValid"))
         {
            if (logger.isDebugEnabled())
            {
               logger.debug("Llamada no valida");
            }
            msjError = "callNoValid";
         }
         else
         {
            if (logger.isDebugEnabled())
            {
               logger.debug("Usuario no existe");
            }
            msjError = "userNoExist";
         }
         errorLabel.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString(msjError));

      }
      catch (Exception e)
      {
         logger.error("Problema al llamar a pausa de ejecutiva", e);
         errorLabel.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
      }
   }

   /**
    * Metodo que se encarga de retirar el borde del campo que detecto error
    * @param evt Controla el evento para la lista de motivos de pausa
    */
   private void pauseListFocusGained(java.awt.event.FocusEvent evt)
   {
      // Undoes the error border and message set by pauseOkActionPerformed whenever the list is
      // focused again.
      pauseList.setBorder(BorderFactory.createEtchedBorder());
      errorLabel.setText(" ");
   }



   /**
    * Metodo principal que levanta la ventana de pausa
    * @param args the command line arguments
    */
   public static void main(String args[])
   {
      java.awt.EventQueue.invokeLater(new Runnable()
      {

         public void run()
         {
            new PauseDialog(new javax.swing.JFrame(), true).setVisible(true);
         }
      });
   }
   // indica si el usuario marco las pausa de manera exitosa
   private boolean paused = false;

   /**
    * Metodo obtiene la indicacion de que se marco la pausa de la ejecutiva de manera exitosa
    * @return paused Contiene si la pausa fue marcada exitosamente
    */
   public boolean isPaused()
   {
      return paused;
   }

   /**
    * Metodo registra si las la pausa fue marcada exitosamente
    * @param _paused Indica si las la pausa fue marcada exitosamente
    */
   public void setPaused( boolean _paused )
   {
      // Nothing else in this class sets the flag back to false, so a reused dialog keeps reporting
      // an earlier success until this is called.
      paused = _paused;
   }
   
}
