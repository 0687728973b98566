package ru.raltenor.ux.ib.sms;

import java.util.ArrayList;

import ru.raltenor.io.resp.pay.doc.Sms;

/**
 * Messages of one SMS group in list order; serializable, so it travels in intent extras and
 * fragment arguments to the details screen.
 */
public class SmsArrayList extends ArrayList<Sms> {
    public static final long serialVersionUID = 1L;
}
