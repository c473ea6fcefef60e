/*
 * Opens a WebSocket client connection to a given URI as soon as the object is built, keeps the
 * session that the container hands to the open callback, logs lifecycle events, and passes each
 * incoming text message to one optional handler. sendMessage and closesession both act on the
 * session stored by onOpen and cleared by onClose.
 */
package cl.sst.qms.websocket;

import jakarta.websocket.ClientEndpoint;
import jakarta.websocket.CloseReason;
import jakarta.websocket.ContainerProvider;
import jakarta.websocket.OnClose;
import jakarta.websocket.OnError;
import jakarta.websocket.OnMessage;
import jakarta.websocket.OnOpen;
import jakarta.websocket.Session;
import jakarta.websocket.WebSocketContainer;

import java.net.URI;

@ClientEndpoint
public class UpdateWs {

    /**
     * Written by onOpen, reset to null by onClose, and read by sendMessage and closesession.
     */
    Session userSession = null;
    private MessageHandler messageHandler;

    public UpdateWs(URI endpointURI) {
        try {
            WebSocketContainer container = ContainerProvider.getWebSocketContainer();
            // Registers this instance as the endpoint, so its annotated callbacks receive this
            // connection's events; any failure is rethrown unchecked and construction fails.
            container.connectToServer(this, endpointURI);
        } catch (Exception e) {
            System.out.println("Problemas al iniciar chat "+e.getMessage());
            throw new RuntimeException(e);
        }
    }

    @OnOpen
    public void onOpen(Session userSession) {
        System.out.println("Se ha conectado "+userSession.getId());
        this.userSession = userSession;
    }

    @OnClose
    public void onClose(Session userSession, CloseReason reason) {
        System.out.println("Se ha desconectado "+userSession.getId());
        this.userSession = null;
    }

    @OnMessage
    public void onMessage(String message) {
        System.out.println("Llega mensaje "+message);
        // Messages that arrive before addMessageHandler is called are only logged, then dropped.
        if (this.messageHandler != null) {
            this.messageHandler.handleMessage(message);
        }
    }

    @OnError
    public void OnError(Session session, Throwable error){
        System.out.println("Error communicating with server: " + error.getMessage());
    }

    public void addMessageHandler(MessageHandler msgHandler) {
        // Replaces any earlier handler; only one is kept at a time.
        this.messageHandler = msgHandler;
    }

    public void sendMessage(String message) {
        try{
            System.out.println("Enviar mensaje "+message);
            this.userSession.getBasicRemote().sendText(message);
        }catch (Exception e){
            System.out.println("Problemas al enviar mensaje "+e.getMessage());
            // Send failures reach the caller as unchecked exceptions, while close failures are
            // only logged.
            throw new RuntimeException(e);
        }
    }

    public void closesession (){
        try {
            this.userSession.close();
        }catch (Exception e){
            System.out.println("Problemas al cerrar conexion ");
        }

    }

    public static interface MessageHandler {
        public void handleMessage(String message);
    }

}
