package ru.raltenor.ux;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import ru.raltenor.R;
import ru.raltenor.utils.project.FileUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Shows a PDF file of the app's storage (a statement, a document from the Flutter pages) page by
 * page. Pages are drawn when they scroll into view, so a long file does not hold every page in
 * memory.
 */
public class PdfActivity extends SessionBaseFragmentActivity {

    public static final String TAG = PdfActivity.class.getSimpleName();
    public static final String EXTRA_FILE_PATH = "extra_file_path";

    public ParcelFileDescriptor fileDescriptor;
    public PdfRenderer renderer;

    public static void start(Context context, String filePath) {
        Intent intent = new Intent(context, PdfActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        if (filePath != null) {
            setTitle(FileUtils.getShortFileName(filePath));
        }
        if (!openRenderer(filePath)) {
            findViewById(R.id.tv_pdf_error).setVisibility(View.VISIBLE);
            return;
        }

        RecyclerView pages = findViewById(R.id.rv_pdf_pages);
        pages.setLayoutManager(new LinearLayoutManager(this));
        pages.setAdapter(new PagesAdapter());
    }

    /**
     * False when there is no file or it is not a readable PDF.
     */
    public final boolean openRenderer(String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fileDescriptor);
            return true;
        } catch (Exception | LinkageError e) {
            // LinkageError: a host without the native PDF library
            Logger.e(TAG, "Can't open pdf " + filePath, e);
            closeRenderer();
            return false;
        }
    }

    public final void closeRenderer() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, "Can't close pdf", e);
        }
        renderer = null;
        fileDescriptor = null;
    }

    @Override
    public void onDestroy() {
        closeRenderer();
        super.onDestroy();
    }

    /**
     * Draws the page at the given width, keeping its proportions; null when it can't be drawn.
     */
    public final Bitmap renderPage(int index, int width) {
        if (renderer == null || width <= 0) {
            return null;
        }
        // The renderer allows one open page at a time; pages are opened and closed on the main
        // thread only.
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // PDF pages are transparent where nothing is drawn.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } catch (Exception e) {
            Logger.e(TAG, "Can't render page " + index, e);
            return null;
        } finally {
            page.close();
        }
    }

    public class PagesAdapter extends RecyclerView.Adapter<PageHolder> {

        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new PageHolder(image);
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            View list = findViewById(R.id.rv_pdf_pages);
            int width = list.getWidth() > 0 ? list.getWidth() : getResources().getDisplayMetrics().widthPixels;
            holder.image.setImageBitmap(renderPage(position, width));
        }

        @Override
        public void onViewRecycled(@NonNull PageHolder holder) {
            holder.image.setImageDrawable(null);
        }

        @Override
        public int getItemCount() {
            return renderer != null ? renderer.getPageCount() : 0;
        }
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public PageHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
