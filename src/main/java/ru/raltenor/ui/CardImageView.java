/*
 * Draws the card drawable and paints the card number, holder name and expiry over it as white
 * shadowed text. setCard fills the three texts from an AccsCardItem and picks one of two sets of
 * fractional coordinates by isDisplayCard. onDraw turns those fractions into pixels through
 * drawText, using the measured size. onMeasure keeps the drawable's aspect ratio, so the fractions
 * land on the same spot of the image at any width.
 */
package ru.raltenor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.utils.project.CardUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.FontFactory;

/**
 * Вьювер рисует изображение карты и выводит поверх него номер, владельца
 * и срок действия. Реализовано два вида представления карт
 * на изображении: дисплейная и стандартная.
 */
@SuppressWarnings("unused")
public class CardImageView extends ImageView {

    /**
     * These are fractions of the view size, not pixels. onDraw passes each *X value as the
     * vertical fraction of the height and each *Y value as the horizontal fraction of the width.
     * *Size is the text size as a fraction of the height. All start at 0, which hasNumberLayout
     * treats as having no layout.
     */
    public double numberX, numberY, numberSize; // номер карты
    public double  nameX,   nameY,   nameSize; // владелец
    public double  expiryX, expiryY, expirySize; // срок действия

    /**
     * These placeholders are painted only if a layout method is called directly without setCard,
     * because setCard overwrites them or sets them to null.
     */
    public String numberText = "0000 0000 0000 0000";
    public String  nameText = "DEMO DEMO";
    public String expiryText = "00/00";

    public AccsCardItem cardItem;
    public Paint paint;

    public CardImageView(Context context) {
        super(context);
        setImageResource(R.drawable.card);
    }

    public CardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.card);
    }

    public CardImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setImageResource(R.drawable.card);
    }

    public static Typeface getTypeface(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getRegularTypeface(Context context) {
        return FontFactory.getRegular(context);
    }

    /**
     * It is true only when all three number values exceed 0.001, so the zero defaults skip all
     * text drawing. The name and expiry values are not checked.
     */
    public final boolean hasNumberLayout() {
        return numberX > 0.001 && numberY > 0.001 && numberSize > 0.001;
    }

    /**
     * The x fraction scales by the width and the y fraction by the height. The text size is added
     * to y, so y marks about the top of the text rather than its baseline. Example: a 320x200 view
     * with size 0.1295, y 0.52 and x 0.085 gives a 25.9 px text size, a 27.2 px left edge and a
     * 129.9 px baseline.
     */
    public final void drawText(Canvas canvas, double y, double x, double size, String text) {
        if (text == null)
            return;

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        getPaint().setTextSize((float) (size * height));
        canvas.drawText(text, (float) (0 + x * width), (float) (0 + y * height + getPaint().getTextSize()), getPaint());
    }

    /**
     * In the standard layout, number and name share the 0.085 left offset and sit at 0.52 and 0.80
     * of the height.
     */
    public final void applyStandardLayout() {
        numberX = 0.52;
        numberY = 0.085;
        numberSize = 0.1295;

        expiryX = 0.715;
        expiryY = 0.460;
        expirySize = 0.0700;

        nameX = 0.80;
        nameY = 0.085;
        nameSize = 0.0700;
    }

    public final void applyDisplayLayout() {
        numberX = 0.2700;
        numberY = 0.2717;
        numberSize = 0.0650;

        expiryX = 0.4055 ;
        expiryY = 0.2862 ;
        expirySize = 0.0400;

        nameX = 0.5055 ;
        nameY = 0.2717;
        nameSize = 0.0650;
    }

    public AccsCardItem getCardItem() {
        return this.cardItem;
    }

    /**
     * The Paint is built once on first use and then reused. If loading the typeface throws, the
     * exception is swallowed and the Paint keeps the default typeface.
     */
    public Paint getPaint() {
        if (this.paint == null) {
            this.paint = new Paint() {
                {
                    setColor(Color.WHITE);
                    setAntiAlias(true);
                    setTextAlign(Paint.Align.LEFT);
                    setShadowLayer(2, 2, 2, Color.BLACK);
                    try {
                        setTypeface(CardImageView.getTypeface(CardImageView.this.getContext()));
                    } catch (Exception e) {
                    }
                }
            };
        }
        return paint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getDrawable() == null)
            return;

        if (!hasNumberLayout())
            return;

        {
            final String fullName = nameText;
            if (fullName != null)
                drawText(canvas, nameX, nameY, nameSize, fullName);
        }

        {
            if (numberText != null)
                drawText(canvas, numberX, numberY, numberSize, numberText);
        }

        {
            if (expiryText != null)
                drawText(canvas, expiryX, expiryY, expirySize, expiryText);
        }
    }

    /**
     * With a drawable, the width is the spec size capped at the card_max_width dimension, or at
     * 300 px if that lookup throws. The height follows the drawable's intrinsic ratio with integer
     * truncation, and the height spec is ignored. Example: a spec width of 1080, a 320 cap and a
     * 600x380 drawable give 320x202.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.getDrawable() != null) {

            int width = MeasureSpec.getSize(widthMeasureSpec);

            float maxWidth = width;
            try {
                final float maxWidthDimen = getResources().getDimension(R.dimen.card_max_width);
                if (maxWidth > maxWidthDimen)
                    width = (int) getResources().getDimension(R.dimen.card_max_width);
            } catch (Exception e) {
                // Если размер недоступен, ограничиваем ширину вручную
                if (width > 300)
                    width = 300;
            }

            int height = this.getDrawable().getIntrinsicHeight() * width / this.getDrawable().getIntrinsicWidth();

            setMeasuredDimension(width, height);

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setCard(AccsCardItem cardItem) {
        this.cardItem = cardItem;

        if (cardItem == null) {
            numberText = null;
            nameText = null;
            expiryText = null;
            return;
        }

        // The number goes through CardUtils with 'X' as the extra argument. The name is uppercased
        // and stays null when the item has none.
        numberText = CardUtils.formatNumberOfCard(cardItem.number, 'X');
        nameText = (cardItem.embossedName != null) ? cardItem.embossedName.toUpperCase() : null;
        expiryText = DateUtils.convert(cardItem.dateOfExpire, DateUtils.MM_YY_FORMAT);

        if (getCardItem().isDisplayCard()) {
            applyDisplayLayout();
        } else { // Обычная
            applyStandardLayout();
        }
    }

    /**
     * This works like setCard(AccsCardItem), except that the number comes from numberCard,
     * formatted without the 'X' argument. A null cardItem still clears all texts and ignores
     * numberCard.
     */
    public void setCard(AccsCardItem cardItem, String numberCard) {
        this.cardItem = cardItem;

        if (cardItem == null) {
            numberText = null;
            nameText = null;
            expiryText = null;
            return;
        }

        numberText = CardUtils.formatNumberOfCard(numberCard);
        nameText = (cardItem.embossedName != null) ? cardItem.embossedName.toUpperCase() : null;
        expiryText = DateUtils.convert(cardItem.dateOfExpire, DateUtils.MM_YY_FORMAT);

        if (getCardItem().isDisplayCard()) {
            applyDisplayLayout();
        } else { // Обычная
            applyStandardLayout();
        }
    }
}
