/*
 * Names of the reader parameters for paramGet and paramSet; each is the parameter path the
 * module's reader library is asked for.
 */
package com.norrilin;

public class ParamNames {
    /**
     * Antenna group. In R902Reader, PortList is read with GetAntSetVal and set with SetAnt,
     * ConnectedPortList is only read with GetConnetedAnt, and CheckPort has no entry there.
     */
    public static final String Reader_Antenna_CheckPort = "/reader/antenna/checkPort";
    public static final String Reader_Antenna_ConnectedPortList = "/reader/antenna/connectedPortList";
    public static final String Reader_Antenna_PortList = "/reader/antenna/portList";
    /**
     * R902Reader keeps this one in its table with a default Gen2Password(0) and never sends it as
     * a setting. It goes with each memory read or write, EPC write and lock instead.
     */
    public static final String Reader_Gen2_AccessPassword = "/reader/gen2/accessPassword";
    public static final String Reader_Gen2_BLF = "/reader/gen2/BLF";
    public static final String Reader_Gen2_Q = "/reader/gen2/q";
    public static final String Reader_Gen2_Tari = "/reader/gen2/tari";
    /**
     * Of the Gen2 names, only Session has an R902Reader entry, typed Gen2.SessionE and sent as its
     * ordinal. AccessPassword is kept only in that reader's table.
     */
    public static final String Reader_Gen2_Session = "/reader/gen2/session";
    public static final String Reader_Gen2_TagEncoding = "/reader/gen2/tagEncoding";
    public static final String Reader_Gen2_Target = "/reader/gen2/target";
    public static final String Reader_Gen2_WriteMode = "/reader/gen2/writeMode";
    /**
     * Radio group. On R902Reader only ReadPower has an entry, an Integer encoded by R902Power both
     * ways, while the per-port lists, limits, temperature and write power have none.
     */
    public static final String Reader_Radio_EnablePowerSave = "/reader/radio/enablePowerSave";
    public static final String Reader_Radio_PortReadPowerList = "/reader/radio/portReadPowerList";
    public static final String Reader_Radio_PortWritePowerList = "/reader/radio/portWritePowerList";
    public static final String Reader_Radio_PortPowerList = "/reader/radio/portPowerList";
    public static final String Reader_Radio_PowerMax = "/reader/radio/powerMax";
    public static final String Reader_Radio_PowerMin = "/reader/radio/powerMin";
    public static final String Reader_Radio_Temperature = "/reader/radio/temperature";
    public static final String Reader_Radio_ReadPower = "/reader/radio/readPower";
    public static final String Reader_Radio_WritePower = "/reader/radio/writePower";
    /**
     * On R902Reader the plan is a SimpleReadPlan kept in the table. Setting it forwards its
     * antennas to PortList, and its filter is sent with every inventory.
     */
    public static final String Reader_Read_Plan = "/reader/read/plan";
    /**
     * R902Reader decodes both region names from one GetCurrentFrequency reply. HopTable is an
     * int[] that is cloned and sorted before CustomFrequencySelect, and Id is a Region.RegionE.
     */
    public static final String Reader_Region_HopTable = "/reader/region/hopTable";
    public static final String Reader_Region_Id = "/reader/region/id";
    public static final String Reader_Tagop_Antenna = "/reader/tagop/antenna";
    public static final String Reader_Tagop_Protocol = "/reader/tagop/protocol";
    /**
     * R902Reader reads the software version as its reply bytes printed unsigned and joined with
     * dots. Hardware and protocol versions have no entry there.
     */
    public static final String Reader_Version_Software = "/reader/version/software";
    public static final String Reader_Version_Hardware = "/reader/version/hardware";
    public static final String Reader_Version_SupportedProtocols = "/reader/version/supportedProtocols";
    /**
     * Neither timeout has an entry in R902Reader's table.
     */
    public static final String Reader_CommandTimeout = "/reader/commandTimeout";
    public static final String Reader_TransportTimeout = "/reader/transportTimeout";
    /**
     * The initMode names below are not registered by R902Reader, so its table has none of them.
     */
    public static final String InitMode_APP_SIGN = "/reader/initMode/appSign";
    public static final String InitMode_WORK_MODE = "/reader/initMode/workMode";
    public static final String InitMode_TIMEOUT = "/reader/initMode/timeout";
    public static final String InitMode_SELECT_OPTION = "/reader/initMode/selectOption";
    public static final String InitMode_SELECT_ADDRESS = "/reader/initMode/selectAddress";
    public static final String InitMode_SELECT_LENGTH = "/reader/initMode/selectLength";
    public static final String InitMode_SELECT_FILTER_DATA = "/reader/initMode/selectFilterData";
    public static final String InitMode_RFU = "/reader/initMode/rfu";
    public static final String InitMode_RFU2 = "/reader/initMode/rfu2";
    public static final String InitMode_REGION = "/reader/initMode/region";
    public static final String InitMode_POWER = "/reader/initMode/power";
    public static final String InitMode_FREQUENCY = "/reader/initMode/frequency";
    public static final String InitMode_HIGH_RSSI = "/reader/initMode/highRssi";
    public static final String InitMode_SESSION = "/reader/initMode/session";
    public static final String InitMode_TARGET = "/reader/initMode/target";
    public static final String InitMode_SENDTIME = "/reader/initMode/sendTime";
    public static final String InitMode_Q_VALUE = "/reader/initMode/qValue";
    public static final String InitMode_READ_BANK = "/reader/initMode/readBank";
    public static final String InitMode_READ_ADDRESS = "/reader/initMode/readAddress";
    public static final String InitMode_READ_LENGTH = "/reader/initMode/readLength";
    public static final String InitMode_READ_PASSWORD = "/reader/initMode/readPassword";
    public static final String InitMode_READ_MODE = "/reader/initMode/readMode";
    public static final String InitMode_BLUE_NAME = "/reader/initMode/blueName";
}
