package kd.taxc.tpo.enums;

/**
 * Stamp-tax voucher types: the code an old voucher-type filter holds, and the number of the
 * matching tax item (001-014).
 */
public enum VoucherEnum {
    /** 购销合同 */
    GXHT("1", "001"),
    /** 加工承揽合同 */
    JGCLHT("2", "002"),
    /** 建设工程勘察设计合同 */
    JSGCKCSJHT("3", "003"),
    /** 建筑安装工程承包合同 */
    JZAZGCCBHT("4", "004"),
    /** 财产租赁合同 */
    CCZLHT("5", "005"),
    /** 货物运输合同 */
    HWYSHT("6", "006"),
    /** 仓储保管合同 */
    CCBGHT("7", "007"),
    /** 借款合同 */
    JKHT("8", "008"),
    /** 财产保险合同 */
    CCBXHT("9", "009"),
    /** 技术合同 */
    JSHT("10", "010"),
    /** 产权转移书据 */
    CQZYSJ("11", "011"),
    /** 营业账簿（资金账簿） */
    ZJZB("12", "012"),
    /** 营业账簿（其他账簿） */
    QTZB("13", "013"),
    /** 权利、许可证照 */
    QLXKZZ("14", "014");

    private final String code;

    private final String number;

    VoucherEnum(String code, String number) {
        this.code = code;
        this.number = number;
    }

    /**
     * The tax item number of the voucher type with this code; an unknown code is given back as it is.
     */
    public static String getNumberByCode(String code) {
        for (VoucherEnum voucher : values()) {
            // Compared with equals, so "01" or " 1" match no code.
            if (voucher.code.equals(code)) {
                return voucher.number;
            }
        }
        // An unknown value, such as a tax item number like "003", comes back unchanged; a null
        // code comes back as null.
        return code;
    }
}
