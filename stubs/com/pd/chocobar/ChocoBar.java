// Stands in for the ChocoBar library, which no registry here serves: its builder shows the text in a
// Material Snackbar on the activity's content view, on an orange or red background.
package com.pd.chocobar;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

public class ChocoBar {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Activity activity;
        private String text;
        private int duration = Snackbar.LENGTH_SHORT;
        private int color = Color.DKGRAY;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder orange() {
            color = Color.parseColor("#E65100");
            return this;
        }

        public Builder red() {
            color = Color.parseColor("#C62828");
            return this;
        }

        public Snackbar show() {
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, duration);
            snackbar.getView().setBackgroundColor(color);
            ((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.show();
            return snackbar;
        }
    }
}
