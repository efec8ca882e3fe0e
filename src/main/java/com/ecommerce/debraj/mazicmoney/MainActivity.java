/*
 * Hides the action bar and shows its own toolbar, whose menu opens the transfer screen. It puts
 * the registration form into the container on first creation only.
 */
package com.ecommerce.debraj.mazicmoney;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ecommerce.debraj.mazicmoney.navitems.RegistrationFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main);
        // The clicked item is never inspected, so any item in this menu opens the same transfer
        // screen. Returning true marks the click as handled.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The receiver is typed on the transfer screen.
                startActivity(new Intent(MainActivity.this, FundTransferActivity.class).putExtra("username", ""));
                return true;
            }
        });

        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a second form in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new RegistrationFragment()).commit();
        }
    }
}
