/*
 * Maps each card network from IPSResolver to its drawable logo; the map is filled once in a static
 * block and afterwards only read.
 */
package ru.raltenor.utils;

import java.util.HashMap;

import ru.raltenor.R;
import ru.raltenor.utils.IPSResolver.IPS;

/**
 * Фабрика для получения логотипов ИПС
 */
public class IPSLogoFactory {

    private static HashMap<IPS, Integer> logoResIds = new HashMap<IPS, Integer>();

    static {
        logoResIds.put(IPS.VISA, R.drawable.visa_logo);
        logoResIds.put(IPS.MC, R.drawable.mastercard_logo);
        logoResIds.put(IPS.MAESTRO, R.drawable.maestrocard_logo);
        logoResIds.put(IPS.AMEX, R.drawable.amex_logo);
        logoResIds.put(IPS.DC, R.drawable.diners_logo);
        logoResIds.put(IPS.JSB, R.drawable.jcb_logo);
        logoResIds.put(IPS.UnionPay, R.drawable.upay_logo);
    }

    /**
     * Returns 0 when no logo is registered, as for IPS.UNKNOWN or null, so callers must check the
     * value before loading it.
     */
    public static int getLogoResourceId(IPS ips) {
        Integer id = logoResIds.get(ips);
        return id != null ? id : 0;
    }

}
