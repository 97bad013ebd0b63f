/*
 * Saves and loads one string per named RMS record store, and can delete stores. Each load or save
 * opens the shared static recordStore, uses it, and then closes it through closeStore. Exceptions
 * are swallowed: loadString returns null on failure and "0" for an empty store. splitString and
 * joinPair build and parse strings made of pieces joined by a separator.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/// <summary>
/// 提供读取存档的操作
/// </summary>
public final class RecordStoreHelper

{


    /// <summary>
    /// 当前打开的存档
    /// </summary>
    private static RecordStore recordStore = null;


    /// <summary>
    /// 关闭存档
    /// </summary>
    private static void closeStore()
    {
        // Every exception is swallowed, including the one thrown when no store has been opened
        // yet.
        try
        {
            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            return;
        }
    }


    /// <summary>
    /// 删除存档
    /// </summary>
    /// <param name="recStoreName"></param>
    public static void deleteStore(String recStoreName)
    {
        // The store is closed first because RMS refuses to delete a record store that is still
        // open.
        closeStore();
        try
        {
            RecordStore.deleteRecordStore(recStoreName);
        }
        catch (Exception e)
        {
            return;
        }
    }


    /**
     * Trims str, then cuts at each occurrence of div, starting the next search one character past
     * the match. Empty pieces are kept: "a#b#" gives "a", "b" and "". A null str returns null.
     */
    public static String [] splitString(String str, String div) {
        if (str == null) return null;
        Vector ret = new Vector();
        str = str.trim();
        int idx0 = 0;
        int idx1 = str.indexOf(div, idx0);
        while (idx1 != -1) {
            String item = str.substring(idx0, idx1);
            ret.addElement(item);
            idx0 = idx1 + 1;
            idx1 = str.indexOf(div, idx0);
        }
        String item = str.substring(idx0, str.length());
        ret.addElement(item);
        String[] rets = new String[ret.size()];
        ret.copyInto(rets);
        return rets;
    }
    /// <summary>
    /// 加载存档, 没有记录时返回 "0", 出错时返回 null
    /// </summary>
    /// <param name="recStoreName"></param>
    /// <returns></returns>
    public static String loadString(String recStoreName)
    {
        String ret = null;
        try
        {
            recordStore = RecordStore.openRecordStore(recStoreName, true);
            if (recordStore.getNumRecords() < 1)
            	ret = "0";
            else{
                // Reads record id 1, the first record added by saveString.
                byte[] data = recordStore.getRecord(1);
                // Uses the default charset, the same one getBytes uses in saveString.
                ret =  new String(data, 0, data.length);
            }
        }
        catch (Exception e)
        {
        }
        closeStore();
        return ret;
    }


    /// <summary>
    /// 保存存档
    /// </summary>
    /// <param name="recStoreName"></param>
    /// <param name="dataStr"></param>
    public static void saveString(String recStoreName, String dataStr)
    {
        try
        {
            recordStore = RecordStore.openRecordStore(recStoreName, true);
            byte [] data = dataStr.getBytes();
            if (recordStore.getNumRecords() < 1)
            {
                recordStore.addRecord(data, 0, data.length);
            }
            else
            {
                // Writes to the id equal to the record count; with the single record saveString
                // creates, that is id 1, the one loadString reads.
                int rid = recordStore.getNumRecords();
                recordStore.setRecord(rid, data, 0, data.length);
            }
        }
        catch (Exception e)
        {
        	System.out.println("sjdfkajs");
        }
        closeStore();
    }

    /**
     * 把id1,id2用 字符串"#"连接起来.
     */
    public static String joinPair(int id1, int id2) {
    	// For example, (3, 7) gives "3#7", and splitString with "#" splits it back into "3" and
    	// "7".
    	return Integer.toString(id1) + "#" + Integer.toString(id2);
    }
}
