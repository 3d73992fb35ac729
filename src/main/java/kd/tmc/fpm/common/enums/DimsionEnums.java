/*
 * Lists dimension types, each pairing the code used on preset dimensions and on member dimtype
 * with the entity that stores its members. getDimsionByNumber scans the constants to map a code
 * back to a type and returns null when none matches.
 */
package kd.tmc.fpm.common.enums;

/**
 * 维度类型。number 既是预置维度（fpm_dimension）的编码与 basedata 值，也是成员（fpm_member）的 dimtype；
 * metadata 为存放该类维度成员的实体。
 */
public enum DimsionEnums {

    /**
     * Every constant names fpm_member as its member entity, so getMetadata gives the same entity
     * for all five types.
     */
    ORG("org", "fpm_member"),
    PERIOD("period", "fpm_member"),
    CURRENCY("currency", "fpm_member"),
    METRIC("metric", "fpm_member"),
    CUSTOM("custom", "fpm_member");

    private final String number;
    private final String metadata;

    DimsionEnums(String number, String metadata) {
        this.number = number;
        this.metadata = metadata;
    }

    public String getNumber() {
        return number;
    }

    public String getMetadata() {
        return metadata;
    }

    /**
     * 按维度类型编码查找，找不到时返回 null。
     */
    public static DimsionEnums getDimsionByNumber(String number) {
        for (DimsionEnums dim : values()) {
            if (dim.number.equals(number)) {
                return dim;
            }
        }
        return null;
    }
}
