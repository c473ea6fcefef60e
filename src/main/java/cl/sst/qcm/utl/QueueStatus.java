/*
 * Polls a remote service for queue status on a Swing timer and publishes the results to Observers.
 * Each tick calls executeQueueStatus, which fetches an XML document from Transacctions.queueTimes
 * for the organization, local MAC list and executive, copies its values into fields, then notifies
 * observers. stop() and restart() switch polling off and on through permiteEjecutar and the timer,
 * while setStoped pauses both polling and notification. executeNow runs a poll at once and starts
 * the timer again.
 */
package cl.sst.qcm.utl;

import cl.sst.qcm.client.Transacctions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.Timer;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class QueueStatus extends Observable
{
	//Atributos
	long 	timeWait=0;
	long 	timeWaitMax=0;
	long	timeWaitWarning=0;
	long	timeWaitError=0;
	int		executiveAllocation=0;
	int		executiveAllocationOrg=0;
	boolean callNext=false;
	private Logger log		= Logger.getLogger(this.getClass().getName());
	/**
	 * Static, so it is shared by every instance: only one poll runs at a time across the whole
	 * process.
	 */
	private static final Lock lock = new ReentrantLock();
	private Transacctions tx=new Transacctions();
	int tickets=0;
	String executive="";
	String macs="";
	String organization="";
	Timer timeQueue=null;
	long firstTime=0;
	long period=0;
	
	private int autoCall=0;
	private int autoCallSeg=30;
	private int autoCallTimes=3;
	/*
	 * Esta bandera nos permitirá manejar una sola instancia en ejecución de esta clase
	 */
	private boolean active=false;
	/*
	 * Mientras esté detenida no se consultan ni se notifican los tiempos de espera
	 * */
	public boolean stoped=false;
	
	/**
	 * Tipo de Canal
	 */
	private int type=0;
	/**
	 * Indica si es el ejecutivo el que finaliza el diálogo
	 */
	private int finishDialog=1;
	/**
	 * Permite mandar (1) o no (0) el código interno
	 */
	private int internalCode=1;
	/**
	 * Bandera que permite detener y/o iniciar la ejecución de esta clase
	 */
	private boolean permiteEjecutar=true;
	

	public boolean isCallNext()
	{
		return callNext;
	}
	
	public int getExecutiveAllocation ()
    {
		return executiveAllocation;
    }
		
	public int getExecutiveAllocationOrg ()
    {
		return executiveAllocationOrg;
    }
	
	public long getTimeWaitError()
	{
		return timeWaitError;
	}

	public long getTimeWaitWarning()
	{
		return timeWaitWarning;
	}

	public long getTimeWait()
	{
		return timeWait;
	}
	
	public long getTimeWaitMax()
	{
		return timeWaitMax;
	}
	
	public int getTickets()
	{
		return tickets;
	}
	
	ActionListener statusListener = new ActionListener() 
	{
		public void actionPerformed(ActionEvent event) 
    	{
			executeQueueStatus();
    	}
	};
	
	private void executeQueueStatus()
	{
		// Checked before taking the lock, so a stopped instance never competes for it.
		if (!permiteEjecutar)
		{
			return;
		}
		// tryLock does not wait: if another poll holds the lock, this tick is dropped and
		// observers are not notified.
		if (lock.tryLock()){
		try{
    	   	if (log.isDebugEnabled()) log.debug("Ejecutando tarea Periodica de Informacion de Colas");
    		// Returning here still runs the finally block, which unlocks; stateChanged then
    		// returns early because the instance is stopped.
    		if (isStoped())
    			return;
	       	// The active flag is checked by executeNow, so a forced poll is skipped while this one
	       	// is marked active.
	       	setActive(true);
			Document d=tx.queueTimes(organization,macs,executive);
			setActive(false);
			// Required tags: a missing tag makes item(0) null, and a non-numeric value throws
			// NumberFormatException, so either case lands in the outer catch. Fields parsed before
			// the failure keep their new values until that catch resets some of them.
			timeWait=Long.parseLong(d.getElementsByTagName("queueTimeWait").item(0).getFirstChild().getNodeValue());
			timeWaitMax=Long.parseLong(d.getElementsByTagName("queueTimeMaxWait").item(0).getFirstChild().getNodeValue());
			tickets=Integer.parseInt(d.getElementsByTagName("queueTickets").item(0).getFirstChild().getNodeValue());
			timeWaitWarning=Long.parseLong(d.getElementsByTagName("segWaitWarning").item(0).getFirstChild().getNodeValue());
			timeWaitError=Long.parseLong(d.getElementsByTagName("segWaitError").item(0).getFirstChild().getNodeValue());
	        executiveAllocation = Integer.parseInt(d.getElementsByTagName("executiveAllocation").item(0).getFirstChild().getNodeValue());
	        executiveAllocationOrg = Integer.parseInt(d.getElementsByTagName("executiveAllocationOrg").item(0).getFirstChild().getNodeValue());

	        // True only when the tag text is "1", compared ignoring case.
	        callNext=d.getElementsByTagName("executiveCallNextClient").item(0).getFirstChild().getNodeValue().equalsIgnoreCase("1");
	        // The three auto-call values share one try. If autoCallSeg is missing, autoCall is
	        // already updated, but autoCallSeg and autoCallTimes keep their previous values
	        // (initially 30 and 3).
	        try
	        {
		        autoCall=Integer.parseInt(d.getElementsByTagName("autoCall").item(0).getFirstChild().getNodeValue());
		        autoCallSeg=Integer.parseInt(d.getElementsByTagName("autoCallSeg").item(0).getFirstChild().getNodeValue());
		        autoCallTimes=Integer.parseInt(d.getElementsByTagName("autoCallTimes").item(0).getFirstChild().getNodeValue());
	        }
	        catch (Exception e)
	        {
	        	//Campos opcionales, se mantienen los valores actuales
	        }
	        // Channel settings are optional in the same way: a missing tag leaves that value and
	        // the ones after it unchanged.
	        try
	        {
		        type=Integer.parseInt(d.getElementsByTagName("type").item(0).getFirstChild().getNodeValue());
		        finishDialog=Integer.parseInt(d.getElementsByTagName("finishDialog").item(0).getFirstChild().getNodeValue());
		        internalCode=Integer.parseInt(d.getElementsByTagName("internalCode").item(0).getFirstChild().getNodeValue());
				d=null;	        	
	        }
	        catch (Exception e)
	        {
	        	//Campos opcionales, se mantienen los valores actuales
				d=null;	        	
	        }
		}catch(Exception e){
			log.error("Problema al obtener datos de Tarea Periodica de Informacion de Colas",e);
			// Cleared here as well, because an exception from queueTimes skips the
			// setActive(false) after the call.
			setActive(false);
			// Only these four fields are reset; warning and error thresholds and both allocations
			// keep their last values.
			synchronized (this){
				timeWait=0;
				timeWaitMax=0;
				tickets=0;
				callNext=false;
			}
		}finally{
			lock.unlock();
			// Runs after every attempt that got the lock, so observers also hear about failures
			// and then read the zeroed values.
			stateChanged();		
		}
		}
	}

	public QueueStatus(String mExecutive,String mOrganization,long firsTime,int period)
	{
		this.executive=mExecutive;
		this.organization=mOrganization;
		this.firstTime=firsTime;
		this.period=period;
		Functions fx=new Functions();
		macs=fx.getMACs();		
		// period is used both as the initial delay and as the repeat interval in milliseconds. The
		// listener runs on the Swing event thread, and polling begins as soon as the object is
		// built.
		this.timeQueue=new Timer(period,statusListener);
		timeQueue.start();
		fx=null;
	}

	/**
	 * Permite reiniciar el Timer que solicita informacion de cola
	 */
	public void restart()
	{
		try
		{
			// Enabled before the timer starts, so the next tick polls.
			permiteEjecutar=true;
        	if (timeQueue.isRunning())
        			timeQueue.stop();
        	// Starting after stop resets the countdown, so the next tick comes a full period from
        	// now.
        	timeQueue.start();
        	if (log.isDebugEnabled()) log.debug("Se reinicia Tarea Periodica de Informacion de Colas");
		}
		catch (Exception e)
		{
			log.error("No es posible reiniciar tarea Periodica de Informacion de Colas",e);
		}
	}
	
	/**
	 * Permite cancelar Timer que solicita informacion rápida de cola
	 * @return true si se cancela el timer, de lo contrario false
	 */
	public boolean stop()
	{
		try
		{
			// Set first, so a tick that is already queued returns without polling.
			permiteEjecutar=false;
	       	if (log.isDebugEnabled()) log.debug("Se cancela Tarea Periodica de Informacion de Colas");
            if (timeQueue.isRunning())
    			timeQueue.stop();
            return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Permite "Reiniciar" los tiempos de espera de Timer que solicita informacion como para que se
	 * ejecute ya
	 * @return true si se reinicia el timer, de lo contrario false
	 */
	public boolean executeNow()
	{
		try
		{
	       	if (log.isDebugEnabled()) log.debug("Se fuerza Tarea Periodica de Informacion de Colas");
            if (timeQueue.isRunning())
    			timeQueue.stop();
            // Runs the poll on the caller's thread. After stop(), the timer is started again
            // below, but its ticks do nothing until restart() sets permiteEjecutar back to true.
            if (!isActive())
            	executeQueueStatus();
        	timeQueue.start();
        	return true;
		}
		catch (Exception e)
		{
			return false;
		}		
	}
	
	private void stateChanged()
	{
		// While stopped, setChanged is not called, so no observer is notified.
		if (isStoped())
			return;
	    setChanged();	    
	    notifyObservers();
	}

	public int getAutoCall()
	{
		return autoCall;
	}

	public void setAutoCall(int autoCall)
	{
		this.autoCall = autoCall;
	}

	public int getAutoCallSeg()
	{
		return autoCallSeg;
	}

	public void setAutoCallSeg(int autoCallSeg)
	{
		this.autoCallSeg = autoCallSeg;
	}

	public int getAutoCallTimes()
	{
		return autoCallTimes;
	}

	public void setAutoCallTimes(int autoCallTimes)
	{
		this.autoCallTimes = autoCallTimes;
	}

	private boolean isActive() {
		return active;
	}

	private synchronized void setActive(boolean active) {
		this.active = active;
	}

	public synchronized boolean isStoped() {
		return stoped;
	}

	public synchronized void setStoped(boolean stoped) {
		this.stoped = stoped;
	}
	
	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getFinishDialog()
	{
		return finishDialog;
	}

	public void setFinishDialog(int finishDialog) 
	{
		this.finishDialog = finishDialog;
	}

	public int getInternalCode() 
	{
		return internalCode;
	}

	public void setInternalCode(int internalCode) 
	{
		this.internalCode = internalCode;
	}
}
