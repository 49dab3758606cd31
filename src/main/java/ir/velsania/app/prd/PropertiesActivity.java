/*
 * Shows a product's technical properties as a read-only vertical list, taken from a JSON string in
 * the intent's "PrpList" extra. A missing, malformed or empty list closes the activity before any
 * adapter is attached. There is no paging, and no clicks are handled.
 */
package ir.velsania.app.prd;

import RecyclerViews.PropertiesRecycler;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.DownloadData;
import app.StaticClasses;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.velsania.app.R;

import java.lang.reflect.Type;
import java.util.List;

import json.tblitemproperties;

public class PropertiesActivity extends AppCompatActivity {

    RecyclerView PrpFull_Recycler;

    List<tblitemproperties> ThePropertiesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_properties);


        //اضافه کردن تولبار به اکتی ویتی
        Window Win = this.getWindow();
        StaticClasses.SetTopBarColor(Win, this.getResources()); //رنگی کردن نوار بالای گوشی
        // setLayoutDirection is only available from API 17, so the right-to-left layout is skipped
        // on older versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Win.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        //تولبار
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.back_main_light);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); //بستن اکتیویتی
            }
        });

        //گرفتن آبجكت
        Intent TheIntent_Prp = getIntent();
        String PrdName = TheIntent_Prp.getStringExtra("PrdName");
        String PrpList = TheIntent_Prp.getStringExtra("PrpList");

        setTitle("\u0645\u0634\u062e\u0635\u0627\u062a \u0641\u0646\u06cc " + PrdName);

        // A null extra makes Gson return null and malformed JSON throws. Either way the screen
        // finishes instead of showing an empty list.
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<tblitemproperties>>() {
            }.getType();
            ThePropertiesList = gson.fromJson(PrpList, listType);
        } catch (Exception e) {
            finish();
            return;
        }
        // At least one property is required. Otherwise the activity ends and nothing below runs.
        if (ThePropertiesList == null || ThePropertiesList.size() == 0) {
            finish();
            return;
        }


        PrpFull_Recycler = findViewById(R.id.PrpFull_Recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        PrpFull_Recycler.setLayoutManager(layoutManager);

        PropertiesRecycler adapter = new PropertiesRecycler(ThePropertiesList, this);
        PrpFull_Recycler.setAdapter(adapter);

        // The analytics event is sent only after the list is shown, never for a screen that closed
        // early.
        DownloadData.SubmitGoogleAnalyticEvent("showall", "show all properties");
    }
}
