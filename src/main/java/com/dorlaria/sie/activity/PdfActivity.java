/*
 * Shows a PDF in a PDFView. The file is named by the "fileName" and "filePath" extras, and the
 * path is relative to the external storage root. If either extra is empty, or the folder or file
 * does not exist, nothing is loaded.
 */
package com.dorlaria.sie.activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.renlero.vchatplus.smom.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class PdfActivity extends AppCompatActivity {
    private PDFView pdfView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        pdfView=(PDFView) findViewById(R.id.pdfView);
        String fileName=getIntent().getStringExtra("fileName");
        String path=getIntent().getStringExtra("filePath");
        if (!TextUtils.isEmpty(fileName)&&!TextUtils.isEmpty(path)){
            loadPDF(path,fileName);
        }
    }

    private void loadPDF(String path,String fileName){
        File file;
        File sd = Environment.getExternalStorageDirectory();
        // For example, path "docs" and fileName "a.pdf" open <external storage>/docs/a.pdf.
        File destFile  = new File(sd, path);
        if (!destFile.exists()) {
            return;
        }
        file = new File(destFile , fileName);
        if (!file.exists()) {
            return;
        }

        pdfView.fromFile(file).load();
    }
}
