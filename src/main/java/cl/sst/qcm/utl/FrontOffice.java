/*
 * Connects the application to an optional front-office class that is loaded at run time from a jar
 * named in the ini file. When the feature is enabled, the constructor loads and instantiates that
 * class and starts a 10-second Swing timer. customerCall, customerStart and customerFinish forward
 * attention events to the instance by reflection. Meanwhile the timer polls customerAttention and
 * notifies Observable listeners whenever it returns non-blank text. If the feature is disabled or
 * setup fails, useFront stays false and every method returns true or an empty string without
 * invoking anything.
 */
package cl.sst.qcm.utl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Observable;

import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Clase Utilitaria Funciones Front-Office
 *
 */
public class FrontOffice extends Observable {

	/**
	 * Created and started only after the front-office instance exists; it fires
	 * frontOfficeListener on the Swing event thread every 10000 ms.
	 */
	Timer timer;

	private Logger log = Logger.getLogger(FrontOffice.class.getName());
	private boolean inExecution = false;

	Functions fx = new Functions();
	String pathConfig = "";
	String className = "";
	boolean useFront = false;

	/**
	 * Set by the constructor only when the front-office is enabled; every method checks useFront
	 * before using them.
	 */
	Class<?> c = null;
	Object t = null;
	private String customerInfo = "";
	/**
	 * Starts false, so poll results are stored in customerInfo but no observer is notified until
	 * setUpdateObs(true) is called.
	 */
	private boolean updateObs = false;

	public FrontOffice() {
		try {

			try {
				// parseBoolean maps anything except a case-insensitive "true" to false. If the
				// read itself throws, the four frontOffice keys are written back as disabled
				// defaults.
				useFront = Boolean.parseBoolean(fx.getIniValue("frontOffice", "enabled"));
			} catch (Exception ex) {
				fx.setIniValue("frontOffice", "enabled", "false");
				fx.setIniValue("frontOffice", "path", "");
				fx.setIniValue("frontOffice", "jarpath", "");
				fx.setIniValue("frontOffice", "class", "");
			}

			if (useFront) {
				pathConfig = fx.getIniValue("frontOffice", "path");
				className = fx.getIniValue("frontOffice", "class");
				String jarPath = fx.getIniValue("frontOffice", "jarpath");

				// Carga dinamica de la clase Front-Office desde el jar configurado
				URL url = new File(jarPath).toURI().toURL();
				// The loader is given only the configured jar and the default parent loader, so
				// the named class must be found either there or on the application class path.
				URLClassLoader clazzLoader = new URLClassLoader(new URL[] { url });
				c = clazzLoader.loadClass(className);

				if (log.isDebugEnabled()) {
					log.debug("Crea nueva instancia de la clase " + className);
				}
				// Needs an accessible no-argument constructor. The timer starts only after this
				// succeeds, so a failed load leaves no polling behind.
				t = c.newInstance();
				timer = new Timer(10000, frontOfficeListener);
				timer.start();
			}
		} catch (Exception ex) {
			// Clearing useFront turns every later call into a no-op, even when the class itself
			// loaded before the failure.
			try {
				setInExecution(false);
				log.error("Problemas en Front-Office", ex);
				useFront = false;
			} catch (Exception e) {
				log.warn("No es posible crear claves defecto Front Office");
			}
		}
	}

	// ----------------------------------------------------------------------------------
	// Tarea Back
	// ----------------------------------------------------------------------------------
	ActionListener frontOfficeListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			// customerInfo keeps the latest poll result, so observers can read it through
			// getCustomerInfo after they are notified.
			customerInfo = "";
			customerInfo = customerAttention();

			if (!customerInfo.trim().equalsIgnoreCase("")) {
				stateChanged();
			}
		}
	};

	/**
	 * Notifica a los observadores si la actualizacion esta habilitada.
	 */
	private void stateChanged() {
		if (isUpdateObs()) {
			// setChanged is required because Observable.notifyObservers does nothing unless the
			// changed flag is set.
			setChanged();
			notifyObservers();
		}
	}

	/**
	 * Metodo personalizado Front-Office para atencion de cliente en llamada
	 * 
	 * @param id
	 * @param Nombre
	 * @param info
	 * @return
	 */
	public boolean customerCall(String id, String Nombre, String info) {

		if (useFront) {

			if (log.isDebugEnabled()) {
				log.debug(
						"Llamada Front-Office en Comienzo de Atencion conid " + id + " Nombre " + Nombre + " Info " + info);
			}
			Object o = null;
			try {

				// getDeclaredMethod finds only a method declared directly on the loaded class, not
				// an inherited one, and it must take exactly five String parameters. The first
				// argument is always the literal "EXE" and the last is the configured path.
				Class[] argTypes = new Class[] { String.class, String.class, String.class, String.class, String.class };
				Method m = c.getDeclaredMethod("customerCall", argTypes);

				m.setAccessible(true);

				Object[] mainArgs = new Object[] { "EXE", id, Nombre, info, pathConfig };

				o = m.invoke(t, mainArgs);

				if (log.isDebugEnabled()) {
					log.debug("Llama a metodo customerCall este retorna = " + (Boolean) o);
				}

			} catch (Exception e) {
				log.warn("Reflection Error : ", e);
			}

		}

		// Always true, whether the feature is off, the reflective call failed or the front-office
		// returned false; the returned value is only logged.
		return true;

	}

	/**
	 * Metodo personalizado Front-Office para atencion de cliente iniciando
	 * atencion
	 * 
	 * @param id
	 * @param Nombre 
	 * @param info
	 * @return
	 */
	public boolean customerStart(String id, String Nombre, String info) {

		if (useFront) {

			if (log.isDebugEnabled()) {
				log.debug("Llamada Front-Office Inicio de Atencion");
			}
			Object o = null;
			try {

				Class[] argTypes = new Class[] { String.class, String.class, String.class, String.class, String.class };
				// Uses the same five-String contract as customerCall, with "EXE" first and the ini
				// path last.
				Method m = c.getDeclaredMethod("customerStart", argTypes);

				m.setAccessible(true);

				Object[] mainArgs = new Object[] { "EXE", id, Nombre, info, pathConfig };

				o = m.invoke(t, mainArgs);

				if (log.isDebugEnabled()) {
					log.debug("Llama a metodo customerStart este retorna = " + (Boolean) o);
				}
			} catch (Exception e) {
				log.warn("Reflection Error : ", e);
			}
		}

		return true;
	}

	/**
	 * Metodo personalizado Front-Office para finalización de atencion de cliente
	 * 
	 * @param id 
	 * @param Nombre
	 * @param info
	 * @return
	 */
	public boolean customerFinish(String id, String Nombre, String info) {
		if (useFront) {
			if (log.isDebugEnabled()) {
				log.debug("Llamada Front-Office en Termino de Atencion");
			}

			Object o = null;
			try {

				Class[] argTypes = new Class[] { String.class, String.class, String.class, String.class, String.class };
				// The finish hook shares that signature, and its result is likewise only written
				// to the debug log.
				Method m = c.getDeclaredMethod("customerFinish", argTypes);

				m.setAccessible(true);

				Object[] mainArgs = new Object[] { "EXE", id, Nombre, info, pathConfig };

				o = m.invoke(t, mainArgs);

				if (log.isDebugEnabled()) {
					log.debug("Llama a metodo customerFinish este retorna = " + (Boolean) o);
				}

			} catch (Exception e) {
				log.warn("Reflection Error : ", e);
			}
		}

		return true;

	}

	/**
	 * Tarea Front-Office periodica durante la atencion.
	 * 
	 * @return informacion entregada por la clase Front-Office
	 */
	public String customerAttention() {
		// Returns an empty string when the feature is off or the reflective call throws; otherwise
		// it returns whatever String the front-office produced.
		String salida = "";
		if (useFront) {
			try {
				// The lock on this object serializes overlapping polls from the timer and from
				// direct callers.
				synchronized (this) {
					if (!isInExecution()) {
						setInExecution(true);
						if (log.isDebugEnabled()) {
							log.debug("Tarea Front-Office periodica durante atencion ");
						}
						setInExecution(false);

						Object o = null;
						try {

							// This hook takes only two arguments, "EXE" and the config path. Its
							// result must be a String; otherwise the cast fails and is logged as a
							// reflection error.
							Class[] argTypes = new Class[] { String.class, String.class };
							Method m = c.getDeclaredMethod("customerAttention", argTypes);

							m.setAccessible(true);

							Object[] mainArgs = new Object[] { "EXE", pathConfig };

							o = m.invoke(t, mainArgs);

							if (log.isDebugEnabled()) {
								log.debug("Llama a metodo customerAttention Ok retorna " + (String) o);
							}
							salida = (String) o;

						} catch (Exception e) {
							log.warn("Reflection Error : ", e);
						}

					}
				}
			} catch (Exception e) {
				setInExecution(false);
			}
		}
		return salida;
	}

	/**
	 * Synchronized accessors make flag changes visible between the Swing event thread and other
	 * callers.
	 */
	public synchronized boolean isInExecution() {
		return inExecution;
	}

	public synchronized void setInExecution(boolean inExecution) {
		this.inExecution = inExecution;
	}

	public String getCustomerInfo() {
		return customerInfo;
	}

	public void setCustomerInfo(String customerInfo) {
		this.customerInfo = customerInfo;
	}

	public synchronized boolean isUpdateObs() {
		return updateObs;
	}

	public synchronized void setUpdateObs(boolean updateObs) {
		this.updateObs = updateObs;
	}

}
