/*
 * Builds an in-memory table of settings from the ini file, filling any blank entry with a
 * hard-coded default. load reads each section and key through getsetValue, which asks
 * Functions.getIniValue for the value and wraps the result in a Propertie appended to the shared
 * values list. getValue and setValue then search that list linearly by section and name. load must
 * run before any lookup, otherwise every getValue returns an empty string. setValue changes only
 * the in-memory copy; nothing in this class writes back to the ini.
 */
package cl.sst.qcm.utl;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Configuration {

	private Logger log = Logger.getLogger(Configuration.class.getName());
	/**
	 * Filled only by load, in call order; calling load a second time appends another copy of every
	 * key instead of replacing the first.
	 */
	List<Propertie> values = new ArrayList<Propertie>();
	Functions fx = new Functions();

	/**
	 * Carga los valores de configuracion, usando los valores por defecto cuando
	 * no existen.
	 */
	public void load() {
		// An exception stops the remaining reads: entries added before it stay in the list, and
		// later keys are simply absent, so getValue returns an empty string for them.
		try {
			// INICIA LOAD

			values.add(getsetValue("servers", "address", "localhost"));
			values.add(getsetValue("config", "audio", "no"));
			values.add(getsetValue("config", "updateSeconds", "12"));
			values.add(getsetValue("config", "onTop", "yes"));
			values.add(getsetValue("config", "trayIcon", "yes"));

			values.add(getsetValue("config", "thinClient", "no"));
			values.add(getsetValue("config", "thinClient.env", "CLIENTNAME"));
			values.add(getsetValue("config", "thinClient.raw", "no"));
			values.add(getsetValue("config", "finishDialog", "true"));
			values.add(getsetValue("config", "internalCode", "true"));
			values.add(getsetValue("config", "pasteId", "true"));
			values.add(getsetValue("config", "ambulatory", "false"));
			values.add(getsetValue("config", "ambulatoryIdType", "rut"));
			values.add(getsetValue("config", "ambulatoryCreateCustumer", "no"));
			values.add(getsetValue("config", "undecorated", "yes"));

			// showMsg se normaliza a "yes" o "no"
			Propertie v = getsetValue("config", "showMsg", "");
			if (v.getValue().trim().compareTo("") == 0) {
				v.setValue("no");
			} else {
				if (v.getValue().trim().toLowerCase().compareTo("true") == 0) {
					v.setValue("yes");
				} else if (v.getValue().trim().toLowerCase().compareTo("yes") == 0) {
					v.setValue("yes");
				} else if (v.getValue().trim().toLowerCase().compareTo("1") == 0) {
					v.setValue("yes");
				} else {
					v.setValue("no");
				}
			}
			values.add(v);

			// PROXY
			values.add(getsetValue("proxy", "enabled", "false"));
			values.add(getsetValue("proxy", "host", ""));
			values.add(getsetValue("proxy", "port", ""));
			values.add(getsetValue("proxy", "authorization", ""));
			values.add(getsetValue("proxy", "domain", ""));
			values.add(getsetValue("proxy", "username", ""));
			values.add(getsetValue("proxy", "password", ""));
			values.add(getsetValue("proxy", "noProxyHostList", ""));

			// FRONTOFFICE
			values.add(getsetValue("frontOffice", "enabled", "false"));
			values.add(getsetValue("frontOffice", "path", ".\\frontOffice.xml"));
			values.add(getsetValue("frontOffice", "class", "sst.qms.none.FrontOffice"));
			values.add(getsetValue("frontOffice", "jarpath", ".\\lib\\SstQMSLibNone.jar"));
			values.add(getsetValue("frontOffice", "workflow.enabled", "false"));
			values.add(getsetValue("frontOffice", "workflow.enabledOnClose", "false"));
			values.add(getsetValue("frontOffice", "workflow.key.type", "rut"));
			values.add(getsetValue("frontOffice", "workflow.fullName", "false")); 
			values.add(getsetValue("frontOffice", "workflow.directTransfer.name", ""));
			values.add(getsetValue("frontOffice", "workflow.directTransfer.id", ""));
			values.add(getsetValue("frontOffice", "workflow.directTransfer.queue", ""));
			values.add(getsetValue("frontOffice", "workflow.directTransfer.reason", ""));
			values.add(getsetValue("frontOffice", "workflow.directTransfer.create", ""));
			values.add(getsetValue("frontOffice", "workflow.manualActivities", ""));
			values.add(getsetValue("frontOffice", "workflow.BECall", "false"));
			
			// PRINT
			values.add(getsetValue("print", "cols", "1,2,3,4,8,10,11,12"));

			// TRIAGE
			values.add(getsetValue("triage", "triage.enabled", "false"));
			values.add(getsetValue("triage", "triage.id", ""));
			values.add(getsetValue("triage", "triage.create", "false"));
			values.add(getsetValue("triage", "triage.isAdmision", "false"));
			values.add(getsetValue("triage", "triage.covid", "false"));
			
			// SCREEN
			values.add(getsetValue("screen", "positionX", "0"));
			values.add(getsetValue("screen", "positionY", "0"));

			// FIN LOAD
		} catch (Exception e) {
			log.error("No puede cargar la configuracion", e);
		}
	}

	/**
	 * Lee un valor del ini; si esta vacio usa el valor por defecto.
	 */
	private Propertie getsetValue(String section, String name, String defaultvalue) {
		// Only empty or whitespace-only values fall back to the default. A non-blank value is
		// stored untrimmed, so " 12 " is kept as " 12 ".
		String value = fx.getIniValue(section, name);
		if (value.trim().length() == 0) {
			value = defaultvalue;
			log.warn("Loag config warn " + section + " - " + name + " -> load default value : " + defaultvalue);
		} else {
			// Only a key named exactly "password" is masked in the info log; every other value is
			// logged as read.
			if (log.isInfoEnabled()) {
				log.info("Loag config " + section + " - " + name + " value : "
						+ ("password".equals(name) ? "****" : value));
			}
		}
		Propertie p = new Propertie(section, name, value);
		return p;
	}

	/**
	 * Scans the whole list without stopping at the first hit, so if load ran more than once the
	 * last matching entry wins. An unknown section or name yields an empty string.
	 */
	public String getValue(String section, String name) {
		String value = "";
		for (Propertie propertie : values) {
			if (propertie.getSection().compareTo(section) == 0 &&
					propertie.getName().compareTo(name) == 0) {
				value = propertie.getValue();
			}
		}
		return value;
	}

	/**
	 * Updates every matching entry, duplicates included, and does nothing when the key was never
	 * loaded, so it cannot add new keys.
	 */
	public void setValue(String section, String name, String value) {
		for (Propertie propertie : values) {
			if (propertie.getSection().compareTo(section) == 0 &&
					propertie.getName().compareTo(name) == 0) {
				propertie.setValue(value);
			}
		}
	}

// ---------------------------------------------------------------------------------------
// Private
// --------------------------------------------------------------------------------------

	private class Propertie {
		/**
		 * Mutable holder for one section, name and value triple; the outer class only ever changes
		 * value after construction.
		 */
		private String section;
		private String name;
		private String value;

		public Propertie(String section, String name, String value) {
			this.section = section;
			this.name = name;
			this.value = value;
		}

		public String getSection() {
			return section;
		}

		public void setSection(String section) {
			this.section = section;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

}
