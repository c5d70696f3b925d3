/*
 * Lets the user pick extra services from 27 checkboxes in five expandable sections, prices the
 * selection and keeps it in preferences. onCreate binds the views and wires every box to one
 * shared listener, then Set restores any saved selection. Each later change runs Execute, which
 * rebuilds the whole selection as a JSON object of "1"/"0" flags plus the total, writes it back
 * under SERVICES and shows the price. The Anim flag is state shared by Set and the listener, so a
 * restore does not trigger Execute once per box. A base cost from the intent is added to every
 * total, and showjust opens the screen read-only.
 */
package com.app.aza.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.aza.R;
import com.app.aza.app.G;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicesActivity extends AppCompatActivity {
    /**
     * One box per priced service; the A1 to E4 order here matches the arrays in onCreate and Set
     * and the JSON keys written in Execute.
     */
    private CheckBox serviceA1, serviceA2, serviceA3 , serviceB1, serviceB2, serviceB3, serviceB4 , serviceC1, serviceC2, serviceC3, serviceC4, serviceC5, serviceC6, serviceC7, serviceC8 , serviceC9 , serviceC10, serviceC11 , serviceD1, serviceD2, serviceD3, serviceD4, serviceD5, serviceE1 , serviceE2 , serviceE3 , serviceE4 ;

    /**
     * COST holds the last computed total in full units (item prices times 1000 plus firstCOST);
     * firstCOST is the base amount from the launching intent, 0 if the extra is absent.
     */
    private int COST = 0 , firstCOST = 0;
    /**
     * While false, checkChangeListener ignores checkbox changes; Set clears it during a restore
     * and sets it back before its single Execute call.
     */
    private boolean Anim = true;
    private TextView pricee;
    private ExpandableRelativeLayout expandA,expandB,expandC,expandD,expandE;
    private boolean BEHYAR = false;
    /**
     * When true every box is disabled, so the saved selection can only be viewed.
     */
    private boolean SHOWJUST;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);
        // Read before Set runs, because Execute adds it into the restored total.
        firstCOST = getIntent().getIntExtra("firstCOST", 0);
        SHOWJUST = getIntent().getBooleanExtra("showjust", false);

        pricee = findViewById(R.id.price);
        Button
                A= findViewById(R.id.A),
                B= findViewById(R.id.B),
                C= findViewById(R.id.C),
                D= findViewById(R.id.D),
                E= findViewById(R.id.E);

        expandA= findViewById(R.id.expandA);
        expandB= findViewById(R.id.expandB);
        expandC= findViewById(R.id.expandC);
        expandD= findViewById(R.id.expandD);
        expandE= findViewById(R.id.expandE);

        // Each header button opens or closes only its own section; the sections do not affect each
        // other.
        A.setOnClickListener(view -> expandA.toggle());
        B.setOnClickListener(view -> expandB.toggle());
        C.setOnClickListener(view -> expandC.toggle());
        D.setOnClickListener(view -> expandD.toggle());
        E.setOnClickListener(view -> expandE.toggle());

        serviceA1 =  findViewById(R.id.A1);
        serviceA2 =  findViewById(R.id.A2);
        serviceA3 =  findViewById(R.id.A3);
        serviceB1 =  findViewById(R.id.B1);
        serviceB2 =  findViewById(R.id.B2);
        serviceB3 =  findViewById(R.id.B3);
        serviceB4 =  findViewById(R.id.B4);
        serviceC1 =   findViewById(R.id.C1);
        serviceC2 =   findViewById(R.id.C2);
        serviceC3 =   findViewById(R.id.C3);
        serviceC4 =   findViewById(R.id.C4);
        serviceC5 =   findViewById(R.id.C5);
        serviceC6 =   findViewById(R.id.C6);
        serviceC7 =   findViewById(R.id.C7);
        serviceC8 =   findViewById(R.id.C8);
        serviceC9 =   findViewById(R.id.C9);
        serviceC10 =   findViewById(R.id.C10);
        serviceC11 =   findViewById(R.id.C11);
        serviceD1 =   findViewById(R.id.D1);
        serviceD2 =   findViewById(R.id.D2);
        serviceD3 =   findViewById(R.id.D3);
        serviceD4 =   findViewById(R.id.D4);
        serviceD5 =   findViewById(R.id.D5);
        serviceE1 =   findViewById(R.id.E1);
        serviceE2 =   findViewById(R.id.E2);
        serviceE3 =   findViewById(R.id.E3);
        serviceE4 =   findViewById(R.id.E4);

        // Only used to attach the listener and the enabled state; Set builds its own array in the
        // same order.
        CheckBox[] checkBoxes = {serviceA1,serviceA2,serviceA3,
                serviceB1,serviceB2,serviceB3,serviceB4,
                serviceC1,serviceC2,serviceC3,serviceC4,serviceC5,serviceC6,serviceC7,serviceC8,serviceC9,serviceC10,serviceC11,
                serviceD1,serviceD2,serviceD3,serviceD4,serviceD5,
                serviceE1,serviceE2,serviceE3,serviceE4
        };
        View done= findViewById(R.id.done);

        for(CheckBox c: checkBoxes){
            c.setOnCheckedChangeListener(checkChangeListener);
            // Disabling blocks taps but not setChecked, so Set can still restore the boxes in
            // read-only mode.
            c.setEnabled(!SHOWJUST);
        }

        // Nothing is saved here: Execute has already persisted the selection on every change.
        done.setOnClickListener(view -> finish());

        // Toggled once at start, so section A begins in the reverse of its layout state.
        expandA.toggle();

        // If nothing usable is saved, Execute is not called here and the price view keeps its
        // layout text until the first box changes.
        Set();

    }
    /**
     * Shared by all 27 boxes: any change recomputes the whole selection rather than adjusting COST
     * by one item.
     */
    CompoundButton.OnCheckedChangeListener checkChangeListener = (buttonView, isChecked) -> {
        if(Anim)
            Execute();
    };
    public void Execute() {
        // Reset because the total is rebuilt from every box on each call; without it totals would
        // pile up across calls.
        COST = 0;
        try {
            JSONObject object = new JSONObject();
            // Each block adds the item's price in thousands when checked and writes a "1" or "0"
            // flag in both branches, so the saved object carries all 27 keys that Set reads back.
            if(serviceA1.isChecked()){
                COST += 138 ;
                object.put("A1" , "1");
            }
            else
                object.put("A1" , "0");

            if(serviceA2.isChecked()){
                COST += 454 ;
                object.put("A2" , "1");
            }
            else
                object.put("A2" , "0");

            if(serviceA3.isChecked()){
                COST += 67 ;
                object.put("A3" , "1");
            }
            else
                object.put("A3" , "0");

            if(serviceB1.isChecked()){
                COST += 67 ;
                object.put("B1" , "1");
            }
            else
                object.put("B1" , "0");


            if(serviceB2.isChecked()){
                COST += 214 ;
                object.put("B2" , "1");
            }
            else
                object.put("B2" , "0");

            if(serviceB3.isChecked()){
                COST += 61 ;
                object.put("B3" , "1");
            }
            else
                object.put("B3" , "0");

            if(serviceB4.isChecked()){
                COST += 99 ;
                object.put("B4" , "1");
            }
            else
                object.put("B4" , "0");

            if(serviceC1.isChecked()){
                COST +=  112;
                object.put("C1" , "1");
            }
            else
                object.put("C1" , "0");

            if(serviceC2.isChecked()){
                COST +=  134;
                object.put("C2" , "1");
            }
            else
                object.put("C2" , "0");

            if(serviceC3.isChecked()){
                COST +=  198;
                object.put("C3" , "1");
            }
            else
                object.put("C3" , "0");

            if(serviceC4.isChecked()){
                COST +=  258;
                object.put("C4" , "1");
            }
            else
                object.put("C4" , "0");

            if(serviceC5.isChecked()){
                COST += 264 ;
                object.put("C5" , "1");
            }
            else
                object.put("C5" , "0");

            if(serviceC6.isChecked()){
                COST += 363 ;
                object.put("C6" , "1");
            }
            else
                object.put("C6" , "0");

            if(serviceC7.isChecked()){
                COST += 184  ;
                object.put("C7" , "1");
            }
            else
                object.put("C7" , "0");

            if(serviceC8.isChecked()){
                COST += 264 ;
                object.put("C8" , "1");
            }
            else
                object.put("C8" , "0");

            if(serviceC9.isChecked()){
                COST += 315 ;
                object.put("C9" , "1");
            }
            else
                object.put("C9" , "0");

            if(serviceC10.isChecked()){
                COST +=  198;
                object.put("C10" , "1");
            }
            else
                object.put("C10" , "0");

            if(serviceC11.isChecked()){
                COST +=  296;
                object.put("C11" , "1");
            }
            else
                object.put("C11" , "0");

            if(serviceD1.isChecked()){
                COST +=  261;
                object.put("D1" , "1");
            }
            else
                object.put("D1" , "0");


            if(serviceD2.isChecked()){
                COST +=  350;
                object.put("D2" , "1");
            }
            else
                object.put("D2" , "0");

            if(serviceD3.isChecked()){
                COST +=  264;
                object.put("D3" , "1");
            }
            else
                object.put("D3" , "0");

            if(serviceD4.isChecked()){
                COST +=  91;
                object.put("D4" , "1");
            }
            else
                object.put("D4" , "0");

            if(serviceD5.isChecked()){
                COST +=  230;
                object.put("D5" , "1");
            }
            else
                object.put("D5" , "0");

            if(serviceE1.isChecked()){
                COST +=  130;
                object.put("E1" , "1");
            }
            else
                object.put("E1" , "0");

            if(serviceE2.isChecked()){
                COST +=  165;
                object.put("E2" , "1");
            }
            else
                object.put("E2" , "0");

            if(serviceE3.isChecked()){
                COST +=  171;
                object.put("E3" , "1");
            }
            else
                object.put("E3" , "0");

            if(serviceE4.isChecked()){
                COST +=  193;
                object.put("E4" , "1");
            }
            else
                object.put("E4" , "0");

            // the prices above are in thousands
            COST = COST * 1000 + firstCOST ;
            // For example, with A1 and B2 checked and firstCOST 50000, the sum is 138 + 214 = 352,
            // so COST_SERVICES is 352000 + 50000 = 402000; with every box checked the sum is 5541,
            // far inside the int range.
            object.put("COST_SERVICES" , ""+COST );
            // Set reads only the flags back; on restore the total is recomputed with the current
            // intent's firstCOST, not this saved value.
            object.put("FIRST_COST" , ""+firstCOST );
            // apply writes asynchronously, and the whole object replaces the previous SERVICES
            // value.
            G.preferences.edit().putString("SERVICES" , object.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so the label is updated on every call, even after a JSON error.
        pricee.setText( G.getDecimalFormattedString(""+COST) + " تومان");
        Log.e("SERVICES" , G.preferences.getString("SERVICES" , "{}"));
    }
    public void Set(){
        try {
            // Falls back to an empty object when nothing has been saved, which the size check
            // below then skips.
            JSONObject object = new JSONObject(G.preferences.getString("SERVICES" , "{}"));
            // Needs more than one key: an empty or single-key object counts as no saved selection,
            // while an object written by Execute has 29 keys.
            if(object.length() > 1){
                // restore the saved selection without recomputing on every box
                Anim = false;
                CheckBox[] checkBoxes = {serviceA1,serviceA2,serviceA3,
                        serviceB1,serviceB2,serviceB3,serviceB4,
                        serviceC1,serviceC2,serviceC3,serviceC4,serviceC5,serviceC6,serviceC7,serviceC8,serviceC9,serviceC10,serviceC11,
                        serviceD1,serviceD2,serviceD3,serviceD4,serviceD5,
                        serviceE1,serviceE2,serviceE3,serviceE4};
                // Must stay index-aligned with checkBoxes and match the keys Execute writes; a key
                // missing from the saved object makes getString throw, which ends the restore.
                String[] names = {"A1","A2","A3",
                        "B1","B2","B3","B4",
                        "C1","C2","C3","C4","C5","C6","C7","C8","C9","C10","C11",
                        "D1","D2","D3","D4","D5",
                        "E1","E2","E3","E4"};

                for(int i=0;i<checkBoxes.length;i++){
                    // setChecked calls the listener only when the state changes, and Anim is false
                    // here, so no partial totals are saved during the loop.
                    checkBoxes[i].setChecked(object.getString(names[i]).equals("1"));
                }
                Anim = true;
                // One recomputation for the restored state, which also shows the price and
                // rewrites SERVICES.
                Execute();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
