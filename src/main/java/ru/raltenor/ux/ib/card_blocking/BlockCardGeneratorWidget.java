package ru.raltenor.ux.ib.card_blocking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.pay.doc.BlockType;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;

/**
 * Phone version of the block scope choice (card, code generator or both) for display cards; the
 * choice is read as values.
 */
@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_blockcardgenerator)
public class BlockCardGeneratorWidget extends BaseWidget {

    public static class Values implements Serializable {
        public static final long serialVersionUID = 1L;
        public BlockType blockType;
    }

    public AccsCardItem cardItem;
    public CheckBox blockCardBox;
    public CheckBox blockGeneratorBox;

    public BlockCardGeneratorWidget(Context context) {
        super(context);
        init(null);
    }

    public BlockCardGeneratorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public BlockCardGeneratorWidget(Context context, AttributeSet attrs, int defStyle) {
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
     * blockType is null for a card without a code generator, CARD when the generator is already
     * blocked, otherwise what is checked.
     */
    public Values getValues() {
        Values values = new Values();
        if (cardItem == null || !cardItem.isDisplayCard()) return values;
        if (cardItem.isCodeGeneratorBlocked()) {
            values.blockType = BlockType.CARD;
            return values;
        }
        boolean card = blockCardBox.isChecked();
        boolean generator = blockGeneratorBox.isChecked();
        values.blockType = card && generator ? BlockType.BOTH : generator ? BlockType.CODE_GENERATOR : BlockType.CARD;
        return values;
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
