/*
 * Shows either the price-tracking list or the recently viewed list by placing a Fragment_Favorite
 * in the frame layout with a matching title. The choice comes from the "mod" intent extra, and any
 * other value closes the screen.
 */
package ir.velsania.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.StaticClasses;

import ir.velsania.app.ui.favorite.Fragment_Favorite;

public class UserListActivity extends AppCompatActivity {
//----------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        Window window = this.getWindow();
        StaticClasses.SetTopBarColor(window,this.getResources());
        // The right-to-left direction is applied only on API 17 and above, where the call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_main_light);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                UserListActivity.this.finish();
            } });

        Intent intent =getIntent();
        // mod is passed unchanged to Fragment_Favorite.newInstance, so only userlist and lastseen
        // are accepted.
        String mod = intent.getStringExtra("mod");

        Fragment_Favorite newFragment;
        if(mod.equals("userlist")){
            setTitle("لیست پیگیری قیمت");
            newFragment = Fragment_Favorite.newInstance("userlist");
        }
        else if(mod.equals("lastseen")){
            setTitle("آخرین مشاهدات");
            newFragment =  Fragment_Favorite.newInstance("lastseen");
        }
        else{
            // The return skips the transaction, which would otherwise run with newFragment
            // unassigned.
            finish();
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add leaves only this fragment in the frame.
        transaction.replace(R.id.UserList_FrameLayout, newFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }
//----------------------------------------------------------------------------
}
