package cl.sst.qcm.utl;

import cl.sst.qcm.vo.FunctionVO;
import cl.sst.qcm.vo.UserVO;

import java.util.Iterator;

/**
 * Verifica si el usuario es valido
 */
public class SstSession
{
    /**
     * Permite verificar si la session tiene un usuario valido
     * @param user Objeto de clase UserVO
     * @return true, si el usuario es valido de lo contrario false
     */
    public boolean isValid(UserVO user)
    {
        try
        {
            //Si no existe el objeto devuelve false
            if (user==null)
                return false;
            
            //Si el usuario no es valido devuelve false
            if (!user.isValid())
                return false;
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }
    
    
    public boolean allowedFunction(UserVO user, String function)
	{		
    	boolean allowed=false;
		Iterator i=user.Privileges.values().iterator();
		FunctionVO f;
		while (i.hasNext()){
			f=(FunctionVO)i.next();
			if (f.getName().equalsIgnoreCase(function))
			{
				allowed=true;
				break;
			}
		}
		return allowed;
	}

}
