/*
 * A bank entry usable as a SelectableModel, read from the JSON keys bankId and name. Equality and
 * hashing both use bankId and name, so two instances with the same pair count as one entry in sets
 * and maps.
 */
package ru.raltenor.io.resp.pay.fastpayments;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import ru.raltenor.ui.selectors.base.SelectableModel;

public class SelectedBank implements SelectableModel {

    @SerializedName("bankId")
    public String bankId;

    @SerializedName("name")
    public String name;

    public SelectedBank() {
    }

    public SelectedBank(String id, String name){
        this.bankId = id;
        this.name = name;
    }

    @Nullable
    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Two banks are equal when bankId and name both match, with null matching only null. Because
     * instanceof is used, an instance of a subclass can also equal a SelectedBank.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SelectedBank)) return false;

        SelectedBank model = (SelectedBank) o;

        if (getBankId() != null ? !getBankId().equals(model.getBankId()) : model.getBankId() != null)
            return false;
        return getName() != null ? getName().equals(model.getName()) : model.getName() == null;

    }

    /**
     * Combines the same two fields as equals, using 0 for null, as 31 times the bankId hash plus
     * the name hash. For example, both fields null gives 0.
     */
    @Override
    public int hashCode() {
        int result = getBankId() != null ? getBankId().hashCode() : 0;
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        return result;
    }
}
