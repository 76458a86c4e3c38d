// Run-time stand-in for the DJI SDK's dji.common.product.Model: the product models, with display names.
package dji.common.product;

public enum Model {
    INSPIRE_1("Inspire 1"),
    INSPIRE_1_PRO("Inspire 1 Pro"),
    INSPIRE_1_RAW("Inspire 1 Raw"),
    INSPIRE_2("Inspire 2"),
    MATRICE_100("Matrice 100"),
    PHANTOM_3_ADVANCED("Phantom 3 Advanced"),
    PHANTOM_3_PROFESSIONAL("Phantom 3 Professional"),
    PHANTOM_3_STANDARD("Phantom 3 Standard"),
    Phantom_3_4K("Phantom 3 4K"),
    Phantom_3_SE("Phantom 3 SE"),
    PHANTOM_4("Phantom 4"),
    PHANTOM_4_PRO("Phantom 4 Pro"),
    PHANTOM_4_ADVANCED("Phantom 4 Advanced"),
    PHANTOM_4_PRO_V2("Phantom 4 Pro V2"),
    PHANTOM_4_RTK("Phantom 4 RTK"),
    P_4_MULTISPECTRAL("P 4 Multispectral"),
    OSMO("Osmo"),
    OSMO_MOBILE("Osmo Mobile"),
    OSMO_MOBILE_2("Osmo Mobile 2"),
    OSMO_PRO("Osmo Pro"),
    OSMO_RAW("Osmo Raw"),
    OSMO_PLUS("Osmo Plus"),
    MATRICE_600("Matrice 600"),
    MATRICE_200("Matrice 200"),
    MATRICE_210("Matrice 210"),
    MATRICE_210_RTK("Matrice 210 RTK"),
    MATRICE_200_V2("Matrice 200 V2"),
    MATRICE_210_V2("Matrice 210 V2"),
    MATRICE_210_RTK_V2("Matrice 210 RTK V2"),
    MATRICE_300_RTK("Matrice 300 RTK"),
    MATRICE_600_PRO("Matrice 600 Pro"),
    A3("A3"),
    N3("N3"),
    UNKNOWN_AIRCRAFT("Unknown Aircraft"),
    UNKNOWN_HANDHELD("Unknown Handheld"),
    MAVIC_PRO("Mavic Pro"),
    Spark("Spark"),
    MAVIC_AIR("Mavic Air"),
    MAVIC_2_ZOOM("Mavic 2 Zoom"),
    MAVIC_2_PRO("Mavic 2 Pro"),
    MAVIC_2("Mavic 2"),
    MAVIC_2_ENTERPRISE("Mavic 2 Enterprise"),
    MAVIC_2_ENTERPRISE_DUAL("Mavic 2 Enterprise Dual"),
    MAVIC_MINI("Mavic Mini"),
    DJI_MINI_2("Dji Mini 2"),
    DJI_MINI_SE("Dji Mini SE"),
    MAVIC_AIR_2("Mavic Air 2"),
    DJI_AIR_2S("Dji Air 2S"),
    MAVIC_2_ENTERPRISE_ADVANCED("Mavic 2 Enterprise Advanced"),
    DISCONNECT("Disconnect");

    private final String displayName;

    Model(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
