/*
 * Maps each card payment system from IPSResolver to its logo drawable through a table filled once
 * at class load. A system without an entry, UNKNOWN included, yields 0.
 */
package ru.raltenor.utils.project;

import java.util.HashMap;

import ru.raltenor.R;
import ru.raltenor.utils.project.IPSResolver.IPS;

public class IPSLogoFactory
{

    /**
     * The map is public and mutable, so entries added later change what getLogoResourceId returns.
     */
    public static HashMap<IPS, Integer> logoResIds;

    static
    {
        logoResIds = new HashMap<IPS, Integer>();
        logoResIds.put( IPS.VISA, R.drawable.visa_logo );
        logoResIds.put( IPS.MC, R.drawable.mastercard_logo );
        logoResIds.put( IPS.MAESTRO, R.drawable.maestrocard_logo );
        logoResIds.put( IPS.AMEX, R.drawable.amex_logo );
        logoResIds.put( IPS.DC, R.drawable.diners_logo );
        logoResIds.put( IPS.JSB, R.drawable.jcb_logo );
        logoResIds.put( IPS.UnionPay, R.drawable.upay_logo );
    }

    public static int getLogoResourceId( IPS ips )
    {
        int result = 0;
        Integer ir = logoResIds.get( ips );
        if ( ir != null )
        {
            result = ir.intValue();
        }
        return result;
    }
}
