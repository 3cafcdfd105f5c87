/*
 * Lists the printers held by a PrintersFragmentController and marks the default one with a check
 * mark. It reads the controller's list on every call instead of keeping its own copy. Setting a
 * default id runs the adapter's own run method on the UI thread, which moves that printer to index
 * 0 of the shared list, sleeps 150 ms and refreshes the view. removeItem deletes the first printer
 * whose id matches from that same list.
 */
package com.hp.newsstand.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hp.newsstand.R;
import com.hp.newsstand.controller.PrintersFragmentController;
import com.hp.newsstand.model.Printer;
import com.hp.newsstand.util.NSUtil;

import java.util.ArrayList;

public class PrintersAdapter extends BaseAdapter implements Runnable {
    
    /**
     * Compared with each printer's id in getView and run; the empty default matches a printer only
     * if that printer's id is also empty.
     */
    String defaultPrinterId = "";
    PrintersFragmentController controller;
    FragmentActivity activity;
    
    public   PrintersAdapter( FragmentActivity activity, PrintersFragmentController controller ){
        this.activity = activity;
        this.controller = controller;
        updateDefaultPosition();
    }
    
    @Override
    public int getCount() {
        return printers() != null ? printers().size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return printers() != null ? printers().get(position): null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.printer_list_item, parent,false);
            NSUtil.applyFont(convertView);
        }
        Printer printer = printers().get(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        name.setText(printer.getName());
        TextView email = (TextView) convertView.findViewById(R.id.tv_email);
        email.setText(printer.getEmailAddress());
        View checkmark = convertView.findViewById(R.id.iv_check_mark);
        // equals is called on the printer's id, so a null defaultPrinterId leaves every check mark
        // hidden instead of throwing.
        checkmark.setVisibility( printer.getPrinterId().equals(defaultPrinterId) ? View.VISIBLE : View.INVISIBLE );

        return convertView;
    }

    public void setDefaultPrinterId(String printerId){
        // notifyDataSetChanged redraws the check marks at once, and run refreshes again after the
        // reorder.
        defaultPrinterId = printerId;
        updateDefaultPosition();
        notifyDataSetChanged();
    }
    
    public void updateDefaultPosition(){
        // runOnUiThread executes run immediately, sleep included, when called on the UI thread;
        // from any other thread it queues run there.
        activity.runOnUiThread(this);
    }
    
    public void removeItem(Printer printer){

        for (Printer item : printers()) {
            if (item.getPrinterId().equals(printer.getPrinterId())) {
                // The loop breaks right after removing, because continuing a for-each over an
                // ArrayList after changing it would throw ConcurrentModificationException.
                printers().remove(item);
                notifyDataSetChanged();
                break;
            }
        }
    }
    
    ArrayList<Printer> printers(){
        return controller.getPrinters();
    }


    @Override
    public void run() {
        try {
            // Move the default printer to the top of the list
            if (defaultPrinterId != null && printers() != null){
                for (Printer item : printers()) {
                    if (item.getPrinterId().equals(defaultPrinterId)) {
                        // Remove, then reinsert at the front; with [A, B, C] and C as the default,
                        // the list becomes [C, A, B], and the break avoids iterating the changed
                        // list.
                        printers().remove(item);
                        printers().add(0, item);
                        break;
                    }
                }
            }
            
            // Runs on the UI thread, so the sleep holds that thread for 150 ms before the refresh.
            Thread.sleep(150);
            notifyDataSetChanged();
        } catch (InterruptedException e) {
        }
    }
}
