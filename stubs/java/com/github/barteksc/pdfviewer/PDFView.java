// Stand-in for barteksc's PDFView (android-pdf-viewer), a PDF renderer, which is not served here.
// A plain view: fromFile(file).defaultPage(n).load() opens a PDF, and the view shows the current
// page, drawn by Android's PdfRenderer where it can run; elsewhere (Robolectric has no PDF
// engine) the pages are counted from the file and the view shows "Page n of N".
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PdfRenderer renderer;
    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows page (0-based), kept within the document. */
    public void jumpTo(int page) {
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        invalidate();
    }

    void open(File file, int defaultPage) throws IOException {
        recycle();
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            pageCount = renderer.getPageCount();
        } catch (IOException e) {
            throw e;
        } catch (Throwable noEngine) {
            renderer = null;
        }
        if (pageCount == 0) {
            if (renderer != null) renderer.close();
            renderer = null;
            Matcher m = PAGE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
            while (m.find()) pageCount++;
            if (pageCount == 0) throw new IOException("not a PDF document: " + file);
        }
        jumpTo(defaultPage);
    }

    public void recycle() {
        if (renderer != null) renderer.close();
        renderer = null;
        pageCount = 0;
        currentPage = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount == 0) return;
        canvas.drawColor(Color.WHITE);
        if (renderer != null && getWidth() > 0 && getHeight() > 0) {
            try (PdfRenderer.Page page = renderer.openPage(currentPage)) {
                float scale = Math.min(getWidth() / (float) page.getWidth(), getHeight() / (float) page.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (page.getWidth() * scale)),
                        Math.max(1, (int) (page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2f, 0, null);
                return;
            }
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Page " + (currentPage + 1) + " of " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
    }

    public class Configurator {
        private final File file;
        private int defaultPage;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /** Opens the document; a file that can't be read or is no PDF leaves the view empty. */
        public void load() {
            // Here the document is opened synchronously on the calling thread, so the page count
            // and current page are set when load returns. The library instead decodes in a
            // background task and reports failures to an error listener when one is set.
            try {
                open(file, defaultPage);
            } catch (IOException e) {
                android.util.Log.e("PDFView", "load " + file + ": " + e.getMessage());
                recycle();
            }
        }
    }
}
