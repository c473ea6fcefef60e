package cl.sst.qcm.client;

import cl.sst.qcm.utl.Functions;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.w3c.dom.Document;

/**
 * Builds a form-encoded request body for each client operation, passes it with a fixed name to
 * Functions.SendReceiveData and returns the Document it yields. Every method follows the same
 * pattern: a 14-digit timestamp, a key from generateKey over that timestamp plus chosen fields,
 * and name=value pairs joined with "&". No argument may be null, because String.concat,
 * toLowerCase and URLEncoder.encode all throw NullPointerException on null. Empty strings pass
 * through and simply add nothing to mData.
 */
public class Transacctions {

	/**
	 * Every name and value goes through URLEncoder with this charset, so non-ASCII text is sent as
	 * single Latin-1 bytes. For example, "ñ" becomes %F1 where UTF-8 would give %C3%B1, a space
	 * becomes "+" and ":" becomes %3A. Characters outside ISO-8859-1 have no byte in this charset.
	 */
	final String ENCODING = "ISO-8859-1";
	Document doc = null;

	/**
	 * 
	 * Metodo que arma llamado a interface para validar login.
	 * 
	 * @param username
	 *            Login del usuario
	 * @param password
	 *            Clave usuario
	 * @param macs
	 *            Direccion mac puesto
	 * @return Documento con respuesta de interface
	 * @throws Exception
	 */

	public Document login(String username, String password, String macs)
			throws Exception {
		String data;
		Functions fnc = new Functions();
		// From here on, password holds the result of generateSHA. Both mData and the sent password
		// field use that value, so the text passed in by the caller never goes into the request
		// body.
		password = fnc.generateSHA(password);

		// The pattern always yields 14 digits in the JVM's default time zone with no offset. For
		// example, a time of 14:05:09 ends in "140509". A new SimpleDateFormat is created per call
		// because instances are not thread-safe and must not be shared between threads.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		// mtime is read once and reused for both mData and the dt field, so the key and the
		// timestamp it was built from always come from the same instant. Reading the clock a
		// second time could cross a second boundary and send a dt that differs from the one inside
		// the key.
		String mtime = f.format(Calendar.getInstance().getTime());

		// mData must hold exactly the text sent below: this call's mtime, the lower-cased
		// username, the value returned by generateSHA and macs. The fields are joined with no
		// separator in this fixed order. Reordering them changes the input to generateKey even
		// when every sent value stays the same.
		String mData = mtime.concat(username.toLowerCase()).concat(password)
				.concat(macs);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username.toLowerCase(), ENCODING);
		data += "&" + URLEncoder.encode("password", ENCODING) + "="
				+ URLEncoder.encode(password, ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);

		// The whole body is built before this call, so an encoding failure above is thrown before
		// anything is passed to SendReceiveData.
		Document d = fnc.SendReceiveData("URLLogin", data);
		fnc = null;

		return d;

	}

	/**
	 * Construye interface web para solicitar cierre de session de un usuario
	 * 
	 * @param username
	 *            Nombre del usuario
	 * @param macs
	 *            MAC de puesto
	 * @param force
	 *            Indica si se debe forzar logout
	 * @return Documento XML con respuesta web
	 * @throws Exception
	 */
	public Document logout(String username, String macs, boolean force)
			throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());

		// The key here covers the time, the lower-cased username and macs. The optional force flag
		// below is outside it.
		String mData = mtime.concat(username.toLowerCase()).concat(macs);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username.toLowerCase(), ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		// force is appended only when true. A false value sends no force field at all, not
		// force=0. force is not part of mData, so it never affects the key.
		if (force)
			data += "&" + URLEncoder.encode("force", ENCODING) + "="
					+ URLEncoder.encode("1", ENCODING);

		Document d = fnc.SendReceiveData("URLLogout", data);
		fnc = null;

		return d;

	}

	/**
	 * Construye interface para solicitar las razones de pausa asociadas a una
	 * organizacion.
	 * 
	 * @param organization
	 *            Organizacion
	 * @return Documento xml con un listado de posibles razones de pausa
	 * @throws Exception
	 */
	public Document reasonsPause(String organization) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());

		// Only the time and the organization feed the key, and organization is used as given.
		String mData = mtime.concat(organization);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		// The pairs are written in a different order from mData: organization, key, dt. The body
		// order is independent of the key, which depends only on the order of the concat above.
		data = URLEncoder.encode("organization", ENCODING) + "="
				+ URLEncoder.encode(organization, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);

		Document d = fnc.SendReceiveData("URLReasonsPause", data);
		fnc = null;

		return d;

	}

	/***
	 * Construye interfaz para establecer estado de pausa de un usuario.
	 * 
	 * @param username
	 *            Nombre del usuario
	 * @param macs
	 *            MAC asociado al puesto del ejecutivo
	 * @param typePause
	 *            Tipo de pausa
	 * @param reasonId
	 *            id de la razon
	 * @return documento XML con informacion de respuesta de registro de la pausa
	 *         para el ejecutivo
	 * @throws Exception
	 */
	public Document pause(String username, String macs, String typePause,
			String reasonId) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());

		// The key covers the time, the lower-cased username, macs, typePause and reasonId, in that
		// order. In the body, dt is written last instead of first.
		String mData = mtime.concat(username.toLowerCase()).concat(macs)
				.concat(typePause).concat(reasonId);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username.toLowerCase(), ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("typePause", ENCODING) + "="
				+ URLEncoder.encode(typePause, ENCODING);
		data += "&" + URLEncoder.encode("reasonId", ENCODING) + "="
				+ URLEncoder.encode(reasonId, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);

		Document d = fnc.SendReceiveData("URLPause", data);
		fnc = null;

		return d;
	}

	/**
	 * Retorna los tiempos de espera de las cola asociadas a una organizacion
	 * 
	 * @param organization
	 *            identificador organizacion
	 * @param macs
	 *            Direccion mac del lugar de trabajo
	 * @param username
	 *            Nombre de usuario
	 * @return xml con informacion de tiempos de espera y nombres de las colas
	 *         asociadas a la organizacion
	 * @throws Exception
	 */
	public Document queueTimes(String organization, String macs,
			String username) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());

		// In this method organization comes first, then macs, and the username comes last in
		// mData. That is the reverse of the user-then-macs order used by most other methods, so
		// copying another method's concat here would change the key.
		String mData = mtime.concat(organization).concat(macs)
				.concat(username.toLowerCase());
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("organization", ENCODING) + "="
				+ URLEncoder.encode(organization, ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username.toLowerCase(), ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		// This pair is appended without URLEncoder and outside mData. The literal holds only ASCII
		// letters and "=", so encoding would not change it, and it has no effect on the key.
		data += "&version=websocket";
		Document d = fnc.SendReceiveData("URLQueueTimes", data);
		fnc = null;

		return d;
	}

	/**
	 * Construye interface para solicitar el siguiente atencion a partir del
	 * puesto del ejecutivo.
	 * 
	 * @param username
	 *            Nombre de usuario
	 * @param macs
	 *            Direccion mac
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	public Document next(String username, String macs) throws Exception {

		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		// Calls made within the same second with the same arguments produce the same mtime and
		// therefore the same mData.
		String mtime = f.format(Calendar.getInstance().getTime());
		// Same key inputs as logout and activity: time, lower-cased username, then macs.
		String mData = mtime.concat(username.toLowerCase()).concat(macs);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username.toLowerCase(), ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);

		Document d = fnc.SendReceiveData("URLNext", data);
		fnc = null;

		return d;

	}

	/**
	 * Retorna las razones de visita asociadas a una organizacion.
	 * 
	 * @param organization
	 *            Organizacion
	 * @return Documento xml con un listado de posibles razones de visita
	 * @throws Exception
	 */
	public Document reasonsVisit(String organization) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());

		// Same key composition as reasonsPause, which is time plus organization. Only the name
		// passed to SendReceiveData differs.
		String mData = mtime.concat(organization);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("organization", ENCODING) + "="
				+ URLEncoder.encode(organization, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);

		Document d = fnc.SendReceiveData("URLReasonsVisit", data);
		fnc = null;

		return d;

	}

	/**
	 * Construye interface model cliente-servidor para confirmar llamado de un
	 * usuario.
	 * 
	 * @param username
	 *            Nombre de usuario
	 * @param macs
	 *            Direccion mac asociada al puesto del usuario
	 * @param ticket
	 *            Identificador unico ticket
	 * @return Objeto Document con informacion asociada a respuesta web
	 * @throws Exception
	 */
	public Document nextConfirm(String username, String macs, String ticket,
			String timeTicket, String reasonVisit) throws Exception {

		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// All five arguments feed the key in parameter order, after the time. Each one is also
		// sent as its own field.
		String mData = mtime.concat(username.toLowerCase()).concat(macs)
				.concat(ticket).concat(timeTicket).concat(reasonVisit);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username.toLowerCase(), ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("ticket", ENCODING) + "="
				+ URLEncoder.encode(ticket, ENCODING);
		data += "&" + URLEncoder.encode("timeTicket", ENCODING) + "="
				+ URLEncoder.encode(timeTicket, ENCODING);
		data += "&" + URLEncoder.encode("reasonVisit", ENCODING) + "="
				+ URLEncoder.encode(reasonVisit, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);

		Document d = fnc.SendReceiveData("URLNextConfirm", data);
		fnc = null;

		return d;

	}

	/**
	 * Construye interface Web para solicitar informacion de ticket que se esta
	 * atendiendo.
	 * 
	 * @param ticket
	 *            Identificador unico ticket
	 * @return Documento con respuesta interface web
	 * @throws Exception
	 */
	public Document info(String ticket) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());

		// Only the time and the ticket feed the key. No user or macs is sent with this request.
		String mData = mtime.concat(ticket);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("ticket", ENCODING) + "="
				+ URLEncoder.encode(ticket, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);

		Document d = fnc.SendReceiveData("URLInfo", data);
		fnc = null;

		return d;
	}

	/**
	 * Construye interface web para solicitar pasar ticket llamado a lista
	 * rezagados.
	 * 
	 * @param username
	 *            Nombre usuario
	 * @param macs
	 *            direccion macs
	 * @param ticket
	 *            identificador unico ticket
	 * @param timeout
	 *            indica si es llamado automatico por timeout
	 * @return Documento xml con resultado de operacion
	 * @throws Exception
	 */
	public Document straggler(String username, String macs, String ticket,
			String timeTicket, boolean timeout) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());

		// timeTicket is part of the key here, but the timeout flag below is not.
		String mData = mtime.concat(username.toLowerCase()).concat(macs)
				.concat(ticket).concat(timeTicket);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username.toLowerCase(), ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("ticket", ENCODING) + "="
				+ URLEncoder.encode(ticket, ENCODING);
		data += "&" + URLEncoder.encode("timeTicket", ENCODING) + "="
				+ URLEncoder.encode(timeTicket, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		// timeout is always sent, as 1 or 0, unlike force in logout. It stays out of mData, so the
		// key is identical for both values.
		if (timeout) {
			data += "&" + URLEncoder.encode("timeout", ENCODING) + "="
					+ URLEncoder.encode("1", ENCODING);
		} else {
			data += "&" + URLEncoder.encode("timeout", ENCODING) + "="
					+ URLEncoder.encode("0", ENCODING);
		}
		Document d = fnc.SendReceiveData("URLStraggler", data);
		fnc = null;

		return d;

	}

	/**
	 * Construye interface conductas de atencion.
	 * 
	 * @param organization
	 *            Organizacion
	 * @return Documento xml con conductas de atencion.
	 * @throws Exception
	 */
	public Document conducts(String organization) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());

		// Time plus organization is the whole key input, as in the other organization lookups.
		String mData = mtime.concat(organization);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("organization", ENCODING) + "="
				+ URLEncoder.encode(organization, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);

		Document d = fnc.SendReceiveData("URLConducts", data);
		fnc = null;

		return d;
	}

	/**
	 * Construye interface para solicitar finalizar atencion.
	 * 
	 * @param username
	 *            Nombre de usuario
	 * @param macs
	 *            Direccion mac
	 * @param ticket
	 *            Identificador unico ticket
	 * @param conduct
	 *            conducta
	 * @param comment
	 *            Comentario
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	public Document finish(String username, String macs, String ticket,
			String timeTicket, String conduct, String comment,
			String rvComments, String typePause, String reasonId,
			String manualSelected) throws Exception {

		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());

		// Nine fields are joined into the key in parameter order, from username through reasonId.
		// manualSelected is sent below but left out of mData. A null in any of the ten arguments
		// throws before anything is sent.
		String mData = mtime.concat(username.toLowerCase()).concat(macs)
				.concat(ticket).concat(timeTicket).concat(conduct)
				.concat(comment).concat(rvComments).concat(typePause)
				.concat(reasonId);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username.toLowerCase(), ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("ticket", ENCODING) + "="
				+ URLEncoder.encode(ticket, ENCODING);
		data += "&" + URLEncoder.encode("timeTicket", ENCODING) + "="
				+ URLEncoder.encode(timeTicket, ENCODING);
		data += "&" + URLEncoder.encode("conduct", ENCODING) + "="
				+ URLEncoder.encode(conduct, ENCODING);
		data += "&" + URLEncoder.encode("comment", ENCODING) + "="
				+ URLEncoder.encode(comment, ENCODING);
		// rvComments is sent under the name "rvComment", without the trailing "s". The sent name
		// must not be derived from the Java parameter name.
		data += "&" + URLEncoder.encode("rvComment", ENCODING) + "="
				+ URLEncoder.encode(rvComments, ENCODING);
		data += "&" + URLEncoder.encode("typePause", ENCODING) + "="
				+ URLEncoder.encode(typePause, ENCODING);
		data += "&" + URLEncoder.encode("reasonId", ENCODING) + "="
				+ URLEncoder.encode(reasonId, ENCODING);
		data += "&" + URLEncoder.encode("manualSelected", ENCODING) + "="
				+ URLEncoder.encode(manualSelected, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		Document d = fnc.SendReceiveData("URLFinish", data);
		fnc = null;

		return d;

	}

	/**
	 * Construye interface para registrar post atencion de un ticket.
	 * 
	 * @param username
	 *            Nombre de usuario
	 * @param macs
	 *            Direccion mac
	 * @param ticket
	 *            Identificador unico ticket
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	public Document postAttention(String username, String macs, String ticket,
			String timeTicket) throws Exception {

		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// Same key inputs as straggler (time, lower-cased user, macs, ticket, timeTicket), without
		// any timeout flag.
		String mData = mtime.concat(username.toLowerCase()).concat(macs)
				.concat(ticket).concat(timeTicket);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username.toLowerCase(), ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("ticket", ENCODING) + "="
				+ URLEncoder.encode(ticket, ENCODING);
		data += "&" + URLEncoder.encode("timeTicket", ENCODING) + "="
				+ URLEncoder.encode(timeTicket, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);

		Document d = fnc.SendReceiveData("URLPostAttention", data);
		fnc = null;

		return d;

	}

	/**
	 * Construye interface para registrar otra razon de visita de un ticket.
	 * 
	 * @param username
	 *            Nombre de usuario
	 * @param macs
	 *            Direccion mac
	 * @param ticket
	 *            Identificador unico ticket
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	public Document otherReason(String username, String macs, String ticket,
			String timeTicket, String reasonVisit) throws Exception {

		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// Same key composition as nextConfirm, ending with reasonVisit. Only the target name
		// differs.
		String mData = mtime.concat(username.toLowerCase()).concat(macs)
				.concat(ticket).concat(timeTicket).concat(reasonVisit);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username.toLowerCase(), ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("ticket", ENCODING) + "="
				+ URLEncoder.encode(ticket, ENCODING);
		data += "&" + URLEncoder.encode("timeTicket", ENCODING) + "="
				+ URLEncoder.encode(timeTicket, ENCODING);
		data += "&" + URLEncoder.encode("reasonVisit", ENCODING) + "="
				+ URLEncoder.encode(reasonVisit, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);

		Document d = fnc.SendReceiveData("URLOtherReason", data);
		fnc = null;

		return d;

	}

	/**
	 * Construye interface para solicitar sacar un ticket de la lista de
	 * rezagados.
	 * 
	 * @param username
	 *            Nombre de usuario
	 * @param macs
	 *            Direccion mac
	 * @param ticket
	 *            Identificador unico ticket
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	public Document stragglerIn(String username, String macs, String ticket)
			throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// The key covers time, lower-cased user, macs and ticket. Unlike straggler, timeTicket is
		// neither in the key nor sent.
		String mData = mtime.concat(username.toLowerCase()).concat(macs)
				.concat(ticket);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username.toLowerCase(), ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("ticket", ENCODING) + "="
				+ URLEncoder.encode(ticket, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);

		Document d = fnc.SendReceiveData("URLStragglerIn", data);
		fnc = null;
		return d;

	}

	/**
	 * Construye interface para solicitar marcar ticket como especial.
	 * 
	 * @param username
	 *            Nombre de usuario
	 * @param macs
	 *            Direccion mac
	 * @param ticket
	 *            Identificador unico ticket
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	public Document special(String username, String macs, String ticket)
			throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// Same inputs and key as stragglerIn. The two requests differ only in the name passed to
		// SendReceiveData.
		String mData = mtime.concat(username.toLowerCase()).concat(macs)
				.concat(ticket);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username.toLowerCase(), ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("ticket", ENCODING) + "="
				+ URLEncoder.encode(ticket, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);

		Document d = fnc.SendReceiveData("URLSpecial", data);
		fnc = null;
		return d;

	}

	/**
	 * Construye interface web para rellamar ticket.
	 * 
	 * @param username
	 * @param macs
	 * @param ticket
	 * @param asign
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	public Document reCall(String username, String macs, String ticket,
			String asign) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// asign is appended to the key after ticket and is also sent under the name "asign".
		String mData = mtime.concat(username.toLowerCase()).concat(macs)
				.concat(ticket).concat(asign);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username.toLowerCase(), ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("ticket", ENCODING) + "="
				+ URLEncoder.encode(ticket, ENCODING);
		data += "&" + URLEncoder.encode("asign", ENCODING) + "="
				+ URLEncoder.encode(asign, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);

		Document d = fnc.SendReceiveData("URLRecall", data);
		fnc = null;
		return d;

	}

	/**
	 * Construye interface web para solicitar los ejecutivos asociados a una
	 * organizacion.
	 * 
	 * @param organization
	 *            Organizacion
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	public Document executives(String organization) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());

		// Time plus organization is the whole key input.
		String mData = mtime.concat(organization);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("organization", ENCODING) + "="
				+ URLEncoder.encode(organization, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);

		Document d = fnc.SendReceiveData("URLExecutives", data);
		fnc = null;

		return d;
	}

	/**
	 * Construye interface para solicitar las colas asociadas a una
	 * organizacion.
	 * 
	 * @param organization
	 *            Organizacion en la cual esta trabajando la estacion
	 * @return Documento xml con listado de colas
	 * @throws Exception
	 */
	public Document queues(String organization) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// Time plus organization is the whole key input, as in executives.
		String mData = mtime.concat(organization);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");

		data = URLEncoder.encode("organization", ENCODING) + "="
				+ URLEncoder.encode(organization, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);

		Document d = fnc.SendReceiveData("URLQueues", data);
		fnc = null;

		return d;
	}

	/**
	 * Construye interface para transferir ticket a otra cola o ejecutivo.
	 * 
	 * @param username
	 * @param macs
	 * @param ticket
	 * @param timeTicket
	 * @param executive
	 * @param queue
	 * @param reason
	 * @param priority
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	public Document transfer(String username, String macs, String ticket,
			String timeTicket, String executive, String queue, String reason,
			String priority) throws Exception {

		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());

		// executive, queue and reason feed the key after timeTicket. priority is sent below but is
		// not part of mData.
		String mData = mtime.concat(username.toLowerCase()).concat(macs)
				.concat(ticket).concat(timeTicket).concat(executive)
				.concat(queue).concat(reason);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username.toLowerCase(), ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("ticket", ENCODING) + "="
				+ URLEncoder.encode(ticket, ENCODING);
		data += "&" + URLEncoder.encode("timeTicket", ENCODING) + "="
				+ URLEncoder.encode(timeTicket, ENCODING);
		data += "&" + URLEncoder.encode("executive", ENCODING) + "="
				+ URLEncoder.encode(executive, ENCODING);
		data += "&" + URLEncoder.encode("queue", ENCODING) + "="
				+ URLEncoder.encode(queue, ENCODING);
		data += "&" + URLEncoder.encode("reason", ENCODING) + "="
				+ URLEncoder.encode(reason, ENCODING);
		data += "&" + URLEncoder.encode("priority", ENCODING) + "="
				+ URLEncoder.encode(priority, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);

		Document d = fnc.SendReceiveData("URLTransfer", data);
		fnc = null;

		return d;

	}

	/**
	 * Construye interface para solicitar informacion de un ejecutivo.
	 * 
	 * @param username
	 *            Nombre de usuario ejecutivo
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	public Document infoExecutive(String username) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// Unlike the methods above, username is used as given, not lower-cased, both in mData and
		// in the username field. Case is therefore preserved and must match between the two.
		String mData = mtime.concat(username);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);

		Document d = fnc.SendReceiveData("URLInfoExecutive", data);
		fnc = null;

		return d;

	}

	/**
	 * Construye interface para solicitar datos de un ticket y TMT asociado a un
	 * trabajo como resultado de una asignacion.
	 * 
	 * @param ticket
	 *            Identificador unico ticket
	 * @param macs
	 *            Direccion fisica
	 * @param tmt
	 *            Identificador unico de trabajo
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	public Document callDisplay(String ticket, String macs, String tmt)
			throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// Only ticket and macs feed the key, in that order after the time. tmt is sent last and is
		// not part of mData.
		String mData = mtime.concat(ticket).concat(macs);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("ticket", ENCODING) + "="
				+ URLEncoder.encode(ticket, ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("tmt", ENCODING) + "="
				+ URLEncoder.encode(tmt, ENCODING);

		Document d = fnc.SendReceiveData("URLCallDisplay", data);
		fnc = null;

		return d;
	}

	/**
	 * Construye interface para solicitar actualizacion de informacion del
	 * cliente de un ticket.
	 * 
	 * @param macs
	 *            Direccion fisica computador
	 * @param ticket
	 *            Identificador unico ticket
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	public Document updateCustomerInfo(String macs, String ticket,
			String timeTicket, String customerInfo) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// ticket comes before macs in mData, while the body sends ticket, macs, timeTicket and
		// customerInfo. All four are keyed, and customerInfo is URL-encoded in full below.
		String mData = mtime.concat(ticket).concat(macs).concat(timeTicket)
				.concat(customerInfo);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("ticket", ENCODING) + "="
				+ URLEncoder.encode(ticket, ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("timeTicket", ENCODING) + "="
				+ URLEncoder.encode(timeTicket, ENCODING);
		data += "&" + URLEncoder.encode("customerInfo", ENCODING) + "="
				+ URLEncoder.encode(customerInfo, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);

		Document d = fnc.SendReceiveData("URLUpdateCustomer", data);
		fnc = null;

		return d;
	}

	/**
	 * Construye interface para grabar actividad.
	 * 
	 * @param username
	 *            Nombre de usuario
	 * @param macs
	 *            Direccion Mac computador
	 * @return Documento xml con respuesta web
	 * @throws Exception
	 */
	public Document activity(String username, String macs) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// Same key inputs as next: time, lower-cased username, macs.
		String mData = mtime.concat(username.toLowerCase()).concat(macs);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username.toLowerCase(), ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);

		Document d = fnc.SendReceiveData("URLActivity", data);
		fnc = null;

		return d;
	}

	/**
	 * Construye interface para solicitud de atenciones de un ejecutivo.
	 * 
	 * @param username
	 *            Nombre de usuario
	 * @return Documento xml con respuesta web
	 * @throws Exception
	 */
	public Document attentionsExe(String username) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// username is keyed and sent as given. The box field below is a constant outside the key.
		String mData = mtime.concat(username);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		// box is fixed at 1 here and in attentionsRecurrent. The operation, capacities, workflow,
		// triage and finish requests send box=0 instead.
		data += "&" + URLEncoder.encode("box", ENCODING) + "="
				+ URLEncoder.encode("1", ENCODING);

		Document d = fnc.SendReceiveData("URLAttentionsExe", data);
		fnc = null;

		return d;
	}

	/**
	 * Construye interface para solicitud de atenciones recurrentes de un
	 * ejecutivo.
	 * 
	 * @param username
	 *            Nombre de usuario
	 * @return Documento xml con respuesta web
	 * @throws Exception
	 */
	public Document attentionsRecurrent(String username) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// Same key composition as attentionsExe, which is time plus username as given. box=1 is
		// again sent outside it.
		String mData = mtime.concat(username);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("box", ENCODING) + "="
				+ URLEncoder.encode("1", ENCODING);

		Document d = fnc
				.SendReceiveData("URLAttentionsRecurrent", data);
		fnc = null;

		return d;

	}

	/**
	 * Construye interface para solicitar una operacion sobre una atencion
	 * recurrente.
	 * 
	 * @param username
	 *            Nombre de usuario
	 * @return Documento xml con respuesta web
	 * @throws Exception
	 */
	public Document attentionsRecurrentOp(String username, String macs,
			String ticket, String min, String op) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// Only username (as given), macs and ticket feed the key. min and op are sent below but
		// are not part of mData.
		String mData = mtime.concat(username).concat(macs).concat(ticket);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username, ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("ticket", ENCODING) + "="
				+ URLEncoder.encode(ticket, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("box", ENCODING) + "="
				+ URLEncoder.encode("0", ENCODING);
		data += "&" + URLEncoder.encode("min", ENCODING) + "="
				+ URLEncoder.encode(min, ENCODING);
		data += "&" + URLEncoder.encode("op", ENCODING) + "="
				+ URLEncoder.encode(op, ENCODING);
		Document d = fnc.SendReceiveData(
				"URLAttentionsRecurrentOp", data);
		fnc = null;

		return d;

	}

	/**
	 * Construye interface para solicitar las capacidades de un ejecutivo.
	 * 
	 * @param username
	 *            Nombre de usuario
	 * @return Documento xml con respuesta web
	 * @throws Exception
	 */
	public Document capacities(String username, String macs) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// The key covers the time, username as given, and macs. box=0 is sent outside it.
		String mData = mtime.concat(username).concat(macs);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username, ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("box", ENCODING) + "="
				+ URLEncoder.encode("0", ENCODING);

		Document d = fnc.SendReceiveData("URLCaps", data);
		fnc = null;

		return d;

	}

	/**
	 * Construye interface para solicitud de requerimientos para una solicitud
	 * TMT.
	 * 
	 * @param id
	 *            identificador de la solicitud
	 * @param type
	 *            tipo de solicitud
	 * @param tmt
	 *            identificador unico trabajo
	 * @param t
	 *            identificador unico trabajo
	 * @param username
	 *            Nombre de usuario
	 * @param macs
	 *            Direccion mac
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	Document workflowNeeds(String id, String type, String tmt, String t,
			String username, String macs) throws Exception {
		// This method and those after it have default access, so only classes in cl.sst.qcm.client
		// can call them. In mData, id and type follow username and macs, while the body sends them
		// after tmt and t. Only the concat order matters for the key.
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		String mData = mtime.concat(username).concat(macs).concat(id)
				.concat(type).concat(tmt).concat(t);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username, ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("tmt", ENCODING) + "="
				+ URLEncoder.encode(tmt, ENCODING);
		data += "&" + URLEncoder.encode("t", ENCODING) + "="
				+ URLEncoder.encode(t, ENCODING);
		data += "&" + URLEncoder.encode("id", ENCODING) + "="
				+ URLEncoder.encode(id, ENCODING);
		data += "&" + URLEncoder.encode("type", ENCODING) + "="
				+ URLEncoder.encode(type, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("box", ENCODING) + "="
				+ URLEncoder.encode("0", ENCODING);

		Document d = fnc.SendReceiveData("URLWorkflowNeeds", data);
		fnc = null;
		return d;
	}

	/**
	 * Construye interface para guardar datos asociados a un trabajo.
	 * 
	 * @param id
	 *            identificador de la solicitud
	 * @param type
	 *            tipo de solicitud
	 * @param tmt
	 *            identificador unico trabajo
	 * @param t
	 *            identificador unico trabajo
	 * @param username
	 *            Nombre de usuario
	 * @param macs
	 *            Direccion mac
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	Document workflowSave(String id, String type, String tmt, String t,
			String name, String codes, String username, String macs,
			String apPat, String apMat, String urgPed) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// name and codes are appended to the key after t. apPat, apMat and urgPed are sent as pat,
		// mat and urgPed and stay outside mData.
		String mData = mtime.concat(username).concat(macs).concat(id)
				.concat(type).concat(tmt).concat(t).concat(name).concat(codes);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username, ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("tmt", ENCODING) + "="
				+ URLEncoder.encode(tmt, ENCODING);
		data += "&" + URLEncoder.encode("t", ENCODING) + "="
				+ URLEncoder.encode(t, ENCODING);
		data += "&" + URLEncoder.encode("id", ENCODING) + "="
				+ URLEncoder.encode(id, ENCODING);
		data += "&" + URLEncoder.encode("name", ENCODING) + "="
				+ URLEncoder.encode(name, ENCODING);
		data += "&" + URLEncoder.encode("codes", ENCODING) + "="
				+ URLEncoder.encode(codes, ENCODING);
		data += "&" + URLEncoder.encode("type", ENCODING) + "="
				+ URLEncoder.encode(type, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("box", ENCODING) + "="
				+ URLEncoder.encode("0", ENCODING);
		data += "&" + URLEncoder.encode("pat", ENCODING) + "="
				+ URLEncoder.encode(apPat, ENCODING);
		data += "&" + URLEncoder.encode("mat", ENCODING) + "="
				+ URLEncoder.encode(apMat, ENCODING);
		data += "&" + URLEncoder.encode("urgPed", ENCODING) + "="
				+ URLEncoder.encode(urgPed, ENCODING);

		Document d = fnc.SendReceiveData("URLWFSave", data);
		fnc = null;

		return d;
	}

	/**
	 * Construye interface para guardar datos de triage asociados a un trabajo.
	 * 
	 * @param id
	 *            identificador de la solicitud
	 * @param type
	 *            tipo de solicitud
	 * @param tmt
	 *            identificador unico trabajo
	 * @param t
	 *            identificador unico trabajo
	 * @param username
	 *            Nombre de usuario
	 * @param macs
	 *            Direccion mac
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	Document triageSave(String id, String type, String tmt, String t,
			String name, String codes, String username, String macs,
			String apPat, String apMat, String urgPed, String urgDiagnostic)
			throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// This is the same key as workflowSave with urgDiagnostic appended last.
		String mData = mtime.concat(username).concat(macs).concat(id)
				.concat(type).concat(tmt).concat(t).concat(name).concat(codes)
				.concat(urgDiagnostic);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username, ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("tmt", ENCODING) + "="
				+ URLEncoder.encode(tmt, ENCODING);
		data += "&" + URLEncoder.encode("t", ENCODING) + "="
				+ URLEncoder.encode(t, ENCODING);
		data += "&" + URLEncoder.encode("id", ENCODING) + "="
				+ URLEncoder.encode(id, ENCODING);
		data += "&" + URLEncoder.encode("name", ENCODING) + "="
				+ URLEncoder.encode(name, ENCODING);
		data += "&" + URLEncoder.encode("codes", ENCODING) + "="
				+ URLEncoder.encode(codes, ENCODING);
		data += "&" + URLEncoder.encode("type", ENCODING) + "="
				+ URLEncoder.encode(type, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("box", ENCODING) + "="
				+ URLEncoder.encode("0", ENCODING);
		data += "&" + URLEncoder.encode("pat", ENCODING) + "="
				+ URLEncoder.encode(apPat, ENCODING);
		data += "&" + URLEncoder.encode("mat", ENCODING) + "="
				+ URLEncoder.encode(apMat, ENCODING);
		data += "&" + URLEncoder.encode("urgPed", ENCODING) + "="
				+ URLEncoder.encode(urgPed, ENCODING);
		// urgDiagnostic is sent under the shorter name "urgDiag". Unlike apPat, apMat and urgPed,
		// it is also part of mData.
		data += "&" + URLEncoder.encode("urgDiag", ENCODING) + "="
				+ URLEncoder.encode(urgDiagnostic, ENCODING);

		Document d = fnc.SendReceiveData("URLTriageSave", data);
		fnc = null;

		return d;
	}

	/**
	 * Construye interface para registrar la admision de triage de un trabajo.
	 * 
	 * @param tmt
	 *            identificador unico trabajo
	 * @param t
	 *            identificador unico trabajo
	 * @param username
	 *            Nombre de usuario
	 * @param macs
	 *            Direccion mac
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	Document TriageAdmision(String tmt, String t, String username, String macs)
			throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// The key covers the time, username as given, macs, tmt and t. The request name passed
		// below does not match the method name.
		String mData = mtime.concat(username).concat(macs).concat(tmt)
				.concat(t);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username, ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("tmt", ENCODING) + "="
				+ URLEncoder.encode(tmt, ENCODING);
		data += "&" + URLEncoder.encode("t", ENCODING) + "="
				+ URLEncoder.encode(t, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);

		Document d = fnc.SendReceiveData(
				"URLTriageAdmisionSave", data);
		fnc = null;

		return d;
	}

	/**
	 * Construye interface para solicitud de guardar TMT finalizada.
	 * 
	 * @param username
	 *            Nombre de usuario
	 * @param macs
	 *            Direccion mac
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	Document attentionsExeFinish(String username, String macs) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// The key covers the time, username as given, and macs. box=0 is sent outside it.
		String mData = mtime.concat(username).concat(macs);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username, ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("box", ENCODING) + "="
				+ URLEncoder.encode("0", ENCODING);

		Document d = fnc
				.SendReceiveData("URLAttentionsExeFinish", data);
		fnc = null;
		return d;

	}

	/**
	 * Construye interface para solicitud de guardar TMT finalizada con
	 * impresion.
	 * 
	 * @param username
	 *            Nombre de usuario
	 * @param macs
	 *            Direccion mac
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	Document attentionsExeFinishPrint(String username, String macs,
			String cols, String selected, String type) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// cols, selected and type all feed the key in that order after macs. The same three are
		// sent under their own names.
		String mData = mtime.concat(username).concat(macs).concat(cols)
				.concat(selected).concat(type);
		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username, ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("cols", ENCODING) + "="
				+ URLEncoder.encode(cols, ENCODING);
		data += "&" + URLEncoder.encode("selected", ENCODING) + "="
				+ URLEncoder.encode(selected, ENCODING);
		data += "&" + URLEncoder.encode("type", ENCODING) + "="
				+ URLEncoder.encode(type, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);
		data += "&" + URLEncoder.encode("box", ENCODING) + "="
				+ URLEncoder.encode("0", ENCODING);

		Document d = fnc.SendReceiveData(
				"URLAttentionsExeFinishPrint", data);
		fnc = null;
		return d;

	}

	/**
	 * Construye interface para solicitar las actividades establecidas en el
	 * sistema para asignar a un ejecutivo.
	 * 
	 * @param username
	 *            Login usuario
	 * @param macs
	 *            Direccion mac
	 * @return Objeto tipo Document con respuesta web
	 */
	Document getActivities(String username, String macs) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// The key covers the time, username as given, and macs.
		String mData = mtime.concat(username).concat(macs);

		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username, ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);

		Document d = fnc.SendReceiveData("URLActivities", data);
		fnc.printNode(d, " ");
		fnc = null;
		return d;
	}

	/**
	 * Construye interface para registrar una actividad manual de un trabajo.
	 * 
	 * @param tmt
	 * @param t
	 * @param capId
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	Document ActivitieManual(String username, String macs, String tmt,
			String t, String capId) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// capId is appended to the key last, after tmt and t.
		String mData = mtime.concat(username).concat(macs).concat(tmt)
				.concat(t).concat(capId);

		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("username", ENCODING) + "="
				+ URLEncoder.encode(username, ENCODING);
		data += "&" + URLEncoder.encode("macs", ENCODING) + "="
				+ URLEncoder.encode(macs, ENCODING);
		data += "&" + URLEncoder.encode("tmt", ENCODING) + "="
				+ URLEncoder.encode(tmt, ENCODING);
		data += "&" + URLEncoder.encode("t", ENCODING) + "="
				+ URLEncoder.encode(t, ENCODING);
		data += "&" + URLEncoder.encode("capId", ENCODING) + "="
				+ URLEncoder.encode(capId, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);

		Document d = fnc.SendReceiveData("URLActivitieManual", data);
		fnc = null;
		return d;
	}

	/**
	 * Construye interface para consultar una actividad manual de un trabajo.
	 * 
	 * @param tmt
	 * @param t
	 * @return Objeto tipo Document con respuesta web
	 * @throws Exception
	 */
	Document ActivitieManualIn(String tmt, String t) throws Exception {
		String data;
		Functions fnc = new Functions();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String mtime = f.format(Calendar.getInstance().getTime());
		// Only tmt and t feed the key. No user or macs is keyed or sent.
		String mData = mtime.concat(tmt).concat(t);

		String mKey = fnc.generateKey(mData, "CHANGE_ME_SECRET_KEY");
		data = URLEncoder.encode("tmt", ENCODING) + "="
				+ URLEncoder.encode(tmt, ENCODING);
		data += "&" + URLEncoder.encode("t", ENCODING) + "="
				+ URLEncoder.encode(t, ENCODING);
		data += "&" + URLEncoder.encode("key", ENCODING) + "="
				+ URLEncoder.encode(mKey, ENCODING);
		data += "&" + URLEncoder.encode("dt", ENCODING) + "="
				+ URLEncoder.encode(mtime, ENCODING);

		Document d = fnc.SendReceiveData("URLActivitieManualIn", data);
		fnc = null;
		return d;
	}

}
