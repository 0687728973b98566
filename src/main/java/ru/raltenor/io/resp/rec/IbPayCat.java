/*
 * Serializable record of a receiver category with a numeric id, name, label, and active and
 * deleted flags.
 */
package ru.raltenor.io.resp.rec;

import java.io.Serializable;

/**
 * Категории получателей
 */
public class IbPayCat
        implements Serializable {
    public static final long serialVersionUID = 1L;


    public Long id;

    public String name;
    public String label;
    public Boolean active;
    public Boolean deleted;

}
