/*
 * Shows localized modal option dialogs that hide themselves after a timeout, and turns the user's
 * choice into a button index. Each method builds a JOptionPane with its own button labels from the
 * same resource bundle, wraps it in a modal dialog, and starts a Swing Timer. It then blocks on
 * setVisible(true) until a button press, window close or timer hides the dialog. Failures are
 * logged at debug level and swallowed. The prompt methods then return their cancel or no index.
 */
package cl.sst.qcm.utl;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.apache.log4j.Logger;

public class Msg
{
	private static Logger log = Logger.getLogger(Msg.class.getName());
	/**
	 * Timeout in milliseconds, so each dialog stays up at most about ten seconds; it is shared by
	 * all three methods and is not final.
	 */
	private static int TIME_VISIBLE = 10000;
	
	public static void messageOk(Component win, String message, String title)
	{
		messageOk(win, message, title, true);
	}
	
	
	/**
	 * With fromResource true, message and title are bundle keys; a missing key throws inside the
	 * try, so nothing is shown.
	 */
	public static void messageOk(Component win, String message, String title, boolean fromResource)
	{
		try
		{
			Object[] options = { ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("buttonOk") };
			String mMessage="";
			String mTitle="";
			
			if (fromResource)
			{
				mMessage = ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString(message);
				mTitle =ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString(title);
			}
			else
			{
				mMessage = message;
				mTitle=title;
			}
			
			// The options array supplies the buttons, so the option-type constant does not decide
			// which buttons appear.
			JOptionPane panel = new JOptionPane(  mMessage , JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[0]);
			final JDialog dialog = panel.createDialog(win, mTitle);
			dialog.setModal(true);
			
			// The listener stops its own timer, because a Swing Timer repeats by default. Hiding
			// the dialog makes the blocked setVisible(true) call return.
			final Timer tim = new Timer(TIME_VISIBLE, new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (log.isDebugEnabled()) log.debug(" messageOk Cierra ventana con timeout ");
					((Timer) e.getSource()).stop();
					dialog.setVisible(false);
				}
			});
			tim.start();
			dialog.setVisible(true);
			// If the user closed the dialog before the timeout, this keeps the pending timer from
			// firing later.
			tim.stop();
		}
		catch (Exception e)
		{
			// Errors are swallowed, so callers get no signal that nothing was shown.
			if (log.isDebugEnabled()) log.debug(" messageOk Problemas al desplegar mensaje", e);
		}
	}
	
	
	
	public static int messageYesNo(Component win, String message, String title)
	{
		try
		{
			Object[] options = { ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("buttonYes"),
					ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("buttonNo")
					};
			// The No button, options[1], is the initial selection.
			JOptionPane panel = new JOptionPane(  ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString(message) , JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[1]);
			final JDialog dialog = panel.createDialog(win, ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString(title));
			dialog.setModal(true);
			
			final Timer tim = new Timer(TIME_VISIBLE, new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (log.isDebugEnabled()) log.debug(" messageYesNo Cierra ventana con timeout ");
					((Timer) e.getSource()).stop();
					dialog.setVisible(false);
				}
			});
			tim.start();
			dialog.setVisible(true);
			tim.stop();
			
			int n = -1;
			Object val = panel.getValue();
			// A timeout hide leaves the value uninitialized, and closing the window gives null.
			// Both map to NO_OPTION, which equals 1, the No index.
			if (val != null && val != JOptionPane.UNINITIALIZED_VALUE)
			{
				for (int i = 0; i < options.length; i++)
				{
					// The result is the clicked button's position: 0 for Yes, 1 for No, and -1 if
					// the value matches no option.
					if (val.equals(options[i]))
					{
						n = i;
						break;
					}
				}
			}
			else
			{
				// closed by timeout: fall back to "no"
				n=JOptionPane.NO_OPTION;
			}
			
			if (log.isDebugEnabled()) log.debug(" messageYesNo el sistema selecciona " + n);
			return n;
		}
		catch (Exception e)
		{
			if (log.isDebugEnabled()) log.debug(" messageYesNo Problemas al desplegar mensaje", e);
			// On failure the method reports No, the same as a timeout.
			return JOptionPane.NO_OPTION;
		}
		
	}
	
	
	public static int messageNoPresent(Component win, String message, String title, boolean auto)
	{
		try
		{
			Object[] options;
			// Without auto there are three buttons, with cancel at index 2. With auto the middle
			// button is dropped and cancel moves to index 1.
			if (!auto)
			{
				Object[] option = { ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("next.buttonStragglerAndNext"),
						ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("next.buttonStragglerOnly"),
						ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("next.buttonCancel")
						};
				options=option;
				
			}
			else
			{
				Object[] option = { ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("next.buttonStragglerAndNext"),
						ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("next.buttonCancel")
						};
				options=option;
			}
			// The cancel button is the initial selection in both layouts.
			JOptionPane panel = new JOptionPane(  ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString(message) , JOptionPane.QUESTION_MESSAGE, !auto?JOptionPane.YES_NO_CANCEL_OPTION:JOptionPane.OK_CANCEL_OPTION, null, options, options[!auto?2:1]);
			final JDialog dialog = panel.createDialog(win, ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString(title));
			dialog.setModal(true);
			
			final Timer tim = new Timer(TIME_VISIBLE, new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (log.isDebugEnabled()) log.debug(" messageNoPresent Cierra ventana con timeout ");
					((Timer) e.getSource()).stop();
					dialog.setVisible(false);
				}
			});
			tim.start();
			dialog.setVisible(true);
			tim.stop();
			
			int n = -1;
			Object val = panel.getValue();
			if (val != null && val != JOptionPane.UNINITIALIZED_VALUE)
			{
				for (int i = 0; i < options.length; i++)
				{
					// For example, with auto false, clicking the second button returns 1. With
					// auto true, index 1 means cancel instead.
					if (val.equals(options[i]))
					{
						n = i;
						break;
					}
				}
			}
			else
			{
				// closed by timeout: fall back to the cancel button's index
				n=!auto?2:1;
			}
			
			if (log.isDebugEnabled()) log.debug(" messageYesNo el sistema selecciona " + n);
			return n;
		}
		catch (Exception e)
		{
			if (log.isDebugEnabled()) log.debug(" messageNoPresent Problemas al desplegar mensaje", e);
			// On failure the method returns the cancel index for the active layout, as on a
			// timeout.
			return !auto?2:1;
		}
	}

}
