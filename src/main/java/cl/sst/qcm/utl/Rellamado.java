package cl.sst.qcm.utl;

/**
 * Clase que permite gestionar la información para los rellamados a un ticket
 */
public class Rellamado
{
	private int autoCall=0;
	private int autoCallSeg=30;
	private int autoCallTimes=3;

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
	
}
