/*
 * Uploads each queued record from WidgetDatabase and deletes the rows the server accepts. For
 * every record it copies the common request parameters, merges in the record's fields as name and
 * value pairs, and posts them with AppHelper.postToUrl to the URL string2FromJNI returns. A reply
 * of RecordOK or RecordDuplicate removes that row by its id; any other reply, or none, keeps it
 * for a later pass. When all records are done it calls scheduleRetry, so the service's check cycle
 * continues.
 */
package com.ixsano.geogadtours.backup;

import com.ixsano.geogadtours.IxsanoConstants;
import com.ixsano.geogadtours.AppHelper;
import com.ixsano.widget.WidgetDatabase;

import java.util.ArrayList;

class PurchaseRecordThread extends Thread
{
    final BackupService service;
    private final String[][] records;
    private final WidgetDatabase store;

    PurchaseRecordThread(BackupService caller, String[][] records, WidgetDatabase store)
    {
        service = caller;
        this.records = records;
        this.store = store;
    }

    @Override
    public void run()
    {
        IxsanoConstants externals = new IxsanoConstants();
        String url =  externals.string2FromJNI("recordInAppPurchase2GeogadURL");
        AppHelper helper = new AppHelper();
        // The common parameters are fetched once and copied per record, so one record's values
        // never carry over into the next.
        ArrayList<String> extColumns = helper.getCommonParams(service.getApplicationContext());

        for(int i = 0; i < records.length; ++i)
        {
            // Rows need columns 0 to 8; shorter rows are skipped and stay in the database.
            if(records[i].length >= 9)
            {
                ArrayList<String> columns = new ArrayList<String>(extColumns);

                //Add column name and value for ext field (extension)
                if(records[i][1] != null)
                {
                    // columns is a flat list where each name is followed by its value. If the list
                    // already holds this name with a value slot after it, that value is
                    // overwritten; otherwise the pair is appended, so ext, old becomes ext, new
                    // instead of gaining a second ext entry. A null field adds nothing and leaves
                    // any common value in place.
                    if(columns.contains("ext") && (columns.indexOf("ext") + 1 < columns.size()))
                        columns.set(columns.indexOf("ext") + 1, records[i][1]);
                    else
                    {
                        columns.add("ext");
                        columns.add(records[i][1]);
                    }
                }

                //Add column name and value for cid field
                if(records[i][2] != null)
                {
                    if(columns.contains("cid") && (columns.indexOf("cid") + 1 < columns.size()))
                        columns.set(columns.indexOf("cid") + 1, records[i][2]);
                    else
                    {
                        columns.add("cid");
                        columns.add(records[i][2]);
                    }
                }

                //Add column name and value for paystatus field (payment status)
                if(records[i][3] != null)
                {
                    if(columns.contains("paystatus") && (columns.indexOf("paystatus") + 1 < columns.size()))
                        columns.set(columns.indexOf("paystatus") + 1, records[i][3]);
                    else
                    {
                        columns.add("paystatus");
                        columns.add(records[i][3]);
                    }
                }

                //Add column name and value for sid field
                if(records[i][4] != null)
                {
                    if(columns.contains("sid") && (columns.indexOf("sid") + 1 < columns.size()))
                        columns.set(columns.indexOf("sid") + 1, records[i][4]);
                    else
                    {
                        columns.add("sid");
                        columns.add(records[i][4]);
                    }
                }

                //Add column name and value for productid field (Product id)
                if(records[i][5] != null)
                {
                    if(columns.contains("productid") && (columns.indexOf("productid") + 1 < columns.size()))
                        columns.set(columns.indexOf("productid") + 1, records[i][5]);
                    else
                    {
                        columns.add("productid");
                        columns.add(records[i][5]);
                    }
                }

                //Add column name and value for txnid field (Purchase transaction id)
                if(records[i][6] != null)
                {
                    if(columns.contains("txnid") && (columns.indexOf("txnid") + 1 < columns.size()))
                        columns.set(columns.indexOf("txnid") + 1, records[i][6]);
                    else
                    {
                        columns.add("txnid");
                        columns.add(records[i][6]);
                    }
                }

                //Add column name and value for PurchaseTime field (Time of Purchase)
                if(records[i][7] != null)
                {
                    if(columns.contains("PurchaseTime") && (columns.indexOf("PurchaseTime") + 1 < columns.size()))
                        columns.set(columns.indexOf("PurchaseTime") + 1, records[i][7]);
                    else
                    {
                        columns.add("PurchaseTime");
                        columns.add(records[i][7]);
                    }
                }

                //Add column name and value for PurchaseSystem field
                if(records[i][8] != null)
                {
                    if(columns.contains("PurchaseSystem") && (columns.indexOf("PurchaseSystem") + 1 < columns.size()))
                        columns.set(columns.indexOf("PurchaseSystem") + 1, records[i][8]);
                    else
                    {
                        columns.add("PurchaseSystem");
                        columns.add(records[i][8]);
                    }
                }

                // content may be null, which is handled like any rejected reply.
                String content = helper.postToUrl(url, helper.buildQueryString(columns));
                // Both replies count as stored, so the row is deleted; any other reply leaves it
                // to be sent again on a later pass.
                if((content != null) && (content.equals("RecordOK") || content.equals("RecordDuplicate")))
                {
                    //delete record from database
                    int id = -1;
                    try
                    {
                        // Column 0 holds the row id; a non-numeric value leaves id at -1 and, like
                        // zero or negative ids, skips the delete, so the row is sent again next
                        // time.
                        id = Integer.parseInt(records[i][0]);
                    }
                    catch(NumberFormatException e)
                    {
                    }
                    if(id > 0)
                    {
                        int[] ids = new int[1];
                        ids[0] = id;
                        store.deleteEntries(ids);
                    }
                }
            }
        }
        // Called even when every post failed, so the next pass runs after the following back-off
        // delay.
        service.scheduleRetry();
    }
}
