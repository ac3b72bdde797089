package com.pdftron.pdfnet.viewer;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the activities that check a PDF before the viewer opens it.
 */
public abstract class CompleteReaderMainActivityBase extends AppCompatActivity {
}
