package net.veltalio.baselib.constant;

/**
 * The product flavour the app reports to the watch library.
 */
public enum ProductFlavors {
    PROD("prod");

    private final String value;

    ProductFlavors(String value) {
        this.value = value;
    }

    /** Null for a value no flavour has. */
    public static ProductFlavors fromValue(String value) {
        for (ProductFlavors flavor : values()) {
            if (flavor.value.equals(value)) {
                return flavor;
            }
        }
        return null;
    }
}
