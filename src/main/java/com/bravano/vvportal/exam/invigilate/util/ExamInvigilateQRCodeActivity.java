/*
 * Scanner screen that decodes a single barcode with the embedded scanner view, returns its text to
 * the caller and closes.
 */
package com.bravano.vvportal.exam.invigilate.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import cn.touchv.xianshangkao.R;

/**
 * 扫描二维码：扫到内容后以 resultCode 2 返回，内容在 extra "data"
 */
public class ExamInvigilateQRCodeActivity extends Activity {

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_invigilate_qrcode);
        barcodeView = findViewById(R.id.exam_invigilate_qrcode_scanner);
        barcodeView.decodeSingle(result -> {
            // setResult must come before finish so the caller receives the code and the data.
            // Leaving without a scan keeps the default RESULT_CANCELED.
            setResult(2, new Intent().putExtra("data", result.getText()));
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera preview runs only while the activity is resumed; onPause stops it.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
