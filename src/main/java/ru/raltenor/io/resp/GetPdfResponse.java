/*
 * Error-carrying response with a name and a file string, compared by those two fields only.
 */
package ru.raltenor.io.resp;

public class GetPdfResponse extends ErrorCodeHolder {

    public String name;

    public String file;

    public String getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    /**
     * Equality needs the exact same class plus equal file and name, with null matching null; the
     * inherited error fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || GetPdfResponse.class != o.getClass()) {
            return false;
        }

        GetPdfResponse that = (GetPdfResponse)o;

        if (file != null ? !file.equals(that.file) : that.file != null) {
            return false;
        }
        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }

        return true;
    }

    /**
     * Combines the hashes as 31 * hash(file) + hash(name), with null counting as 0, so two null
     * fields give 0.
     */
    @Override
    public int hashCode() {
        int result = file != null ? file.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

}
