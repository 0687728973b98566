package ru.raltenor.ux.ib.card_blocking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.pay.doc.BlockType;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;

/**
 * What a block request covers for a display card with a code generator: the card as a means of
 * payment, the code generator, or both. The choice is shown only for such cards.
 */
@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_blockcardgenerator)
public class BlockCardGeneratorWidgetInline extends BaseWidget {

    public AccsCardItem cardItem;
    public CheckBox blockCardBox;
    public CheckBox blockGeneratorBox;

    public BlockCardGeneratorWidgetInline(Context context) {
        super(context);
        init(null);
    }

    public BlockCardGeneratorWidgetInline(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public BlockCardGeneratorWidgetInline(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @Override
    public void postInit(AttributeSet attrs) {
        blockCardBox = (CheckBox) findViewById(R.id.cb_blockCard);
        blockGeneratorBox = (CheckBox) findViewById(R.id.cb_blockCodeGenerator);
        CompoundButton.OnCheckedChangeListener keepOne = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // at least one part is always blocked
                if (!checked && !blockCardBox.isChecked() && !blockGeneratorBox.isChecked()) {
                    button.setChecked(true);
                }
            }
        };
        blockCardBox.setOnCheckedChangeListener(keepOne);
        blockGeneratorBox.setOnCheckedChangeListener(keepOne);
        fillValues();
    }

    public void setCardItem(AccsCardItem cardItem) {
        this.cardItem = cardItem;
        fillValuesInUiThread();
    }

    public final boolean hasChoice() {
        return cardItem != null && cardItem.isDisplayCard() && !cardItem.isCodeGeneratorBlocked();
    }

    /**
     * Null for a card without a code generator (the request then covers the card); CARD when the
     * generator is already blocked.
     */
    public BlockType getBlockType() {
        if (cardItem == null || !cardItem.isDisplayCard()) return null;
        if (cardItem.isCodeGeneratorBlocked()) return BlockType.CARD;
        boolean card = blockCardBox.isChecked();
        boolean generator = blockGeneratorBox.isChecked();
        if (card && generator) return BlockType.BOTH;
        return generator ? BlockType.CODE_GENERATOR : BlockType.CARD;
    }

    @Override
    public void fillValues() {
        setVisibility(hasChoice() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void readValues() {
    }

    @Override
    public boolean hasData() {
        return false;
    }
}
