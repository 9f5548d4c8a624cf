/*
 * Reads a list of access points to exclude from a binary file and answers whether a MAC address or
 * an SSID is on it. The record is an outer header followed by three nested lists in a fixed order:
 * exact MAC addresses, SSID strings and masked MAC values. Before deserialize runs, the sets are
 * null and both checks return false. serialize writes nothing, so the table can only be read.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;
import java.util.TreeSet;

public class ApExcludeTable implements ISerialize {
    /**
     * Each of the four hashes tags one section; deserialize requires them in the order outer, MAC
     * list, SSID list, vendor list.
     */
    private static final int MAIN_OBJ_HASH_ID = MathLocator.GetHash("ApExcludeListForClient");
    private static final int MAC_LIST_OBJ_HASH_ID = MathLocator.GetHash("ApExcludeMacAdrTable");
    private static final int SSID_LIST_OBJ_HASH_ID = MathLocator.GetHash("ApExcludeSsidTable");
    private static final int VENDOR_LIST_OBJ_HASH_ID = MathLocator.GetHash("ApExcludeVendorTable");

    public final short THIS_SERIALIZE_VERSION = 1;
    public final int MAX_LEVEL = 50;

    /**
     * Null until deserialize runs; excludeSsid treats a null set as an empty list.
     */
    private TreeSet<MacAddress> macAdrList = null;
    private TreeSet<String> ssidList = null;
    private TreeSet<Long> vendorList;

    @Override
    public boolean serialize(Serializer ser) {
        // no serializer used here
        return false;
    }

    @Override
    public boolean deserialize(Deserializer des) {
        boolean result = false;
        try {
            // The sets are rebuilt on every call, so earlier content is dropped; after a failed
            // read they keep whatever entries were read before the failure.
            this.macAdrList = new TreeSet<MacAddress>();
            this.ssidList = new TreeSet<String>();
            this.vendorList = new TreeSet<Long>();

            if (des.readAndTestObjectHashID(MAIN_OBJ_HASH_ID)) {
                des.readVersion();

                // Each later list is read only if the previous section's hash matched, and the
                // result is true only when all three lists were read.
                if (des.readAndTestObjectHashID(MAC_LIST_OBJ_HASH_ID)) {
                    int countMacAdr = des.readCount();
                    for (int i = 0; i < countMacAdr; i++) {
                        MacAddress macAdr = new MacAddress();
                        macAdr.deserialize(des);
                        this.macAdrList.add(macAdr);
                    }

                    if (des.readAndTestObjectHashID(SSID_LIST_OBJ_HASH_ID)) {
                        int countSsid = des.readCount();
                        for (int i = 0; i < countSsid; i++) {
                            String ssid = des.readUnicodeString();
                            this.ssidList.add(ssid);
                        }

                        if (des.readAndTestObjectHashID(VENDOR_LIST_OBJ_HASH_ID)) {
                            int countVendor = des.readCount();
                            for (int i = 0; i < countVendor; i++) {
                                Long vendor = des.readLong();
                                this.vendorList.add(vendor);
                            }
                            result = true;
                        }
                    }
                }
            }
        } catch (IOException errorObj) {
            result = false;
        }

        return result;
    }

    public boolean excludeMacAdr(MacAddress macAdr) {
        if (this.macAdrList == null)
            if (this.vendorList == null)
                return false;
            else {
                // Keeps bits 12 to 23 of the address value; for a value ending in 0x345678, this
                // gives 0x345000, which is looked up in vendorList.
                long maskedValue = macAdr.getLongVal() & 0xfff000L;
                return this.vendorList.contains(maskedValue);
            }
        else {
            // An exact MAC match is tried first; only then is the masked value checked against
            // vendorList.
            if (this.macAdrList.contains(macAdr))
                return true;
            else {
                long maskedValue = macAdr.getLongVal() & 0xfff000L;
                return this.vendorList.contains(maskedValue);
            }
        }
    }

    public boolean excludeSsid(String ssid) {
        // The match is exact and case-sensitive, as TreeSet uses String's natural ordering.
        if (this.ssidList == null)
            return false;
        else
            return this.ssidList.contains(ssid);
    }

    @Override
    public short getSerializeVersion() {
        return THIS_SERIALIZE_VERSION;
    }
}
