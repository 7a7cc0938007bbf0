/*
 * Shared flow for the report screens. A subclass either passes a layout and title to the
 * two-argument constructor, so onCreate calls setUp with the "spotId" extra, or uses the
 * no-argument constructor and calls setUp itself after super.onCreate. setUp turns the tour id
 * into `type` and `id`, sets the title and wires btn_send to send. send asks the subclass for kind
 * and prepareReport, then runs a ServerCall whose status comes back through
 * ServerConnectionReturn.
 */
package com.alnora.ahjhs.spotrectification;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.total.network.ConnectServerObject;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerCall;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;

/**
 * Base of the report screens: a layout with et_text and btn_send (and what the screen adds) about
 * the object of a global tour id; "send" posts the report (kind, object, text) to the server,
 * which keeps it, then thanks and closes.
 */
public abstract class ReportActivity extends AppCompatActivity implements ServerConnectionReturn {

    protected EditText et_text;
    /**
     * Per-type id derived from the tour id in setUp; posted with every report.
     */
    private int id;
    private int type;
    private int spotLayout;
    private int spotTitle;

    protected ReportActivity() {
        // Zero layout means "no spot layout", so onCreate skips setUp and the subclass must call
        // it.
        this(0, 0);
    }

    /** A screen about the spot of the extra "spotId" (its global tour id): spotLayout titled spotTitle. */
    protected ReportActivity(int spotLayout, int spotTitle) {
        this.spotLayout = spotLayout;
        this.spotTitle = spotTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (spotLayout != 0) {
            setUp(spotLayout, spotTitle, getIntent().getIntExtra("spotId", -1));
        }
    }

    /** Shows layout titled title (and the object's name) for the object of tourId. */
    protected void setUp(int layout, int title, int tourId) {
        setContentView(layout);
        // The global tour id is split by TourDataTool into a type and an id within that type; both
        // are kept for send.
        type = TourDataTool.getTypeForTourId(tourId);
        id = TourDataTool.getIdForTourId(tourId);
        ITourData td = TourDataTool.getTourDataCacheForId(tourId);
        // Without cached tour data the title is the bare string, for example for -1 when an extra
        // is missing.
        setTitle(td == null ? getString(title) : getString(title) + ": " + td.getTourName());
        et_text = (EditText) findViewById(R.id.et_text);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /** The kind of report (location, image, other, rate, add). */
    protected abstract String kind();

    /** The report's text; null or empty when the form is not filled in. */
    protected String prepareReport() {
        return et_text.getText().toString().trim();
    }

    private void send() {
        // Read at click time and held in finals so the anonymous ServerCall can use them; kind is
        // taken before prepareReport, which may broadcast.
        final String kind = kind();
        final String text = prepareReport();
        // A null or empty report stops here with a hint, so subclasses return null to veto
        // sending.
        if (text == null || text.isEmpty()) {
            Toast.makeText(this, R.string.txt_report_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        new ServerCall(this) {
            @Override
            protected IOStatusObject call() {
                return ConnectServerObject.report(kind, id, type, text);
            }
        }.execute();
    }

    @Override
    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
        // Only a success status closes the screen; any other status keeps the form filled so the
        // user can send again.
        if (ioStatusObject.getStatus() == IOStatusObject.STATUS_SUCCESS) {
            Toast.makeText(this, R.string.txt_report_thanks, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, R.string.server_connect_error, Toast.LENGTH_SHORT).show();
        }
    }
}
