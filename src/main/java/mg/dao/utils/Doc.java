package mg.dao.utils;

public class Doc {
    /**
     * Returns the string with its first letter in upper case and the rest unchanged.
     */
    public String majFormat(String string) {
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }
}
