package pt.daldator.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a PDF document in whatever viewer the device has.
 */
public class PDFTools {

	public static void showPDFUrl(Context context, String pdfUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(pdfUrl), "application/pdf");
		context.startActivity(intent);
	}
}
