/*
 * Shows every stored vacation in a list, from one cursor query made at creation. The add button
 * inserts a row and queries again, then swaps the new cursor in so the row appears at once.
 */
package com.bririra.childscreen;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

/**
 * Lists the vacations; the button adds one with both dates unset, which are then set by tapping
 * them in the list.
 */
public class VacationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final DBHandler dBHandler = DBHandler.getInstance(this);
        final VacationListCursorAdapter vacationListCursorAdapter = new VacationListCursorAdapter(
                this, R.layout.list_vacation, dBHandler.getAllVacationsInCursor(), 0);
        ((ListView) findViewById(R.id.listViewVacation)).setAdapter(vacationListCursorAdapter);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabAddVacation);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three constructor values are 0, and the row holds the unset dates that the
                // list lets the user set.
                dBHandler.addVacation(new Vacation(0, 0, 0));
                // changeCursor closes the old cursor. The list is not queried again anywhere else,
                // so only this click refreshes it.
                vacationListCursorAdapter.changeCursor(dBHandler.getAllVacationsInCursor());
            }
        });
    }
}
