/*
 * Immutable id-tagged label with an optional count. The two-argument constructor leaves count at 0
 * and countSet false, so isCountSet, not a zero count, shows whether a count was given.
 */
package unnamed;

public final class LabeledCount extends TaggedValue {
    public final String label;
    public final boolean countSet;
    public final int count;

    public LabeledCount(int id, String label) {
        super(id);
        this.countSet = false;
        this.count = 0;
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public int getCount() {
        return this.count;
    }

    public boolean isCountSet() {
        return this.countSet;
    }

    public LabeledCount(int id, String label, int count) {
        super(id);
        this.countSet = true;
        this.count = count;
        this.label = label;
    }
}
