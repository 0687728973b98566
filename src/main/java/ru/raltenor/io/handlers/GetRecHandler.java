/*
 * Converts the payment-receiver directory response into a batch of content-provider operations
 * plus a result bundle carrying the parsed response. Seven optional lists are handled in a fixed
 * order: receivers, properties, regions, categories, category-receiver links, receiver-property
 * links and region-receiver links. Entity lists and region links are incremental. An entry flagged
 * deleted becomes a delete by its key, any other becomes an insert flagged local and synced, and
 * rows not mentioned stay. The category and property link tables are instead wiped whenever their
 * list is present. A server error code aborts before any operation is built.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import ru.raltenor.io.CompositeJsonStreamHandler;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.resp.rec.IbPayCat;
import ru.raltenor.io.resp.rec.IbPayCatRec;
import ru.raltenor.io.resp.rec.IbPayProp;
import ru.raltenor.io.resp.rec.IbPayRecProp;
import ru.raltenor.io.resp.rec.IbPayReceiver;
import ru.raltenor.io.resp.rec.IbPayRegion;
import ru.raltenor.io.resp.rec.IbPayRegionRec;
import ru.raltenor.io.resp.rec.RecResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.RecProvider;
import ru.raltenor.utils.project.Logger;

public class GetRecHandler extends CompositeJsonStreamHandler {

    public static final String TAG = "GetRecHandler";

    /**
     * Instance field shared by every parse call on this handler and also used to re-serialize the
     * response for logging. Date fields are read with a numeric zone offset such as +0300 after
     * the seconds, as the Z pattern letter expects.
     */
    public Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

    public GetRecHandler(final String requestLine) {
        super(requestLine);
    }

    @Override
    public ArgumentsAndBatchOperations parse(final JsonReader reader, final ContentResolver resolver)
            throws HandlerException {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // The whole body is read into objects at once rather than streamed item by item.
        final RecResponse response = gson.fromJson(reader, RecResponse.class);
        // The whole response is serialized back to JSON and written at error level on every call,
        // before the error-code check, so failed responses are logged too.
        Logger.e(TAG, "req=GET /rec resp=" + gson.toJson(response));

        // Checked before any list is processed, so an error response yields a HandlerException and
        // no operations.
        if (response.errorCode != null) {
            throw new HandlerException(response.createErrorCodeHolder());
        }
        ContentProviderOperation.Builder op;

        // A null list means the section is absent and leaves the table untouched; an empty list
        // has the same effect.
        if (response.payReceivers != null) {
            for (IbPayReceiver rec : response.payReceivers) {
                if (!rec.deleted) {
                    op = ContentProviderOperation
                            .newInsert(RecProvider.Rec.URI_CONTENT);

                    // Column names do not all follow the field names: maxSum goes to max_summ and
                    // reduced goes to is_lgot.
                    op.withValue("is_active", rec.active);
                    op.withValue("comm_type", rec.commType);
                    op.withValue("comm_value", rec.commValue);
                    op.withValue("comm_curr", rec.commCurr);
                    op.withValue("rec_id", rec.id);
                    op.withValue("label", rec.label);
                    op.withValue("max_summ", rec.maxSum);
                    op.withValue("min_sum", rec.minSum);
                    op.withValue("is_lgot", rec.reduced);
                    op.withValue("sort_num", rec.sortNum);
                    op.withValue("status", rec.status);
                    op.withValue("status_desc", rec.statusDesc);

                    // Every insert in this handler sets local and synced to TRUE_VALUE, while the
                    // deletes match only on keys and never check these flags.
                    op.withValue("local",
                            RaltenorContract.BaseEntity.TRUE_VALUE);
                    op.withValue("synced",
                            RaltenorContract.BaseEntity.TRUE_VALUE);

                    operations.add(op.build());
                } else {
                    // The key is matched as text via toString, so rec.id must be non-null for a
                    // deleted entry.
                    op = ContentProviderOperation
                            .newDelete(RecProvider.Rec.URI_CONTENT);
                    op.withSelection(
                            "rec_id = ? ",
                            new String[] {
                                rec.id.toString()
                            });
                    operations.add(op.build());
                }
            }
        }

        if (response.payProperties != null) {
            for (IbPayProp prop : response.payProperties) {
                if (!prop.deleted) {
                    op = ContentProviderOperation
                            .newInsert(RecProvider.Prop.URI_CONTENT);
                    op.withValue("prop_id", prop.id);
                    op.withValue("desc1", prop.desc1);
                    op.withValue("desc2", prop.desc2);
                    op.withValue("example", prop.example);

                    op.withValue("is_active", prop.active);

                    op.withValue("label", prop.label);
                    op.withValue("length", prop.length);
                    op.withValue("pattern", prop.pattern);
                    op.withValue("psize", prop.psize);
                    op.withValue("required", prop.required);
                    // The property's type field is stored under the accountType column.
                    op.withValue("accountType", prop.type);

                    op.withValue("local",
                            RaltenorContract.BaseEntity.TRUE_VALUE);
                    op.withValue("synced",
                            RaltenorContract.BaseEntity.TRUE_VALUE);

                    operations.add(op.build());
                } else {
                    op = ContentProviderOperation
                            .newDelete(RecProvider.Prop.URI_CONTENT);
                    op.withSelection(
                            "prop_id =? ",
                            new String[] {
                                prop.id.toString()
                            });
                    operations.add(op.build());
                }
            }
        }

        if (response.payRegions != null) {
            for (IbPayRegion region : response.payRegions) {
                if (!region.deleted) {
                    op = ContentProviderOperation
                            .newInsert(RecProvider.Reg.URI_CONTENT);

                    op.withValue("region", region.id);
                    op.withValue("name", region.name);
                    // name_lc holds a copy of name lowered with the default locale, so name must
                    // be non-null for every region that is not deleted.
                    op.withValue("name_lc", region.name.toLowerCase());
                    op.withValue("our_region", region.isOurRegion);
                    op.withValue("sort_order", region.sortOrder);

                    op.withValue("local",
                            RaltenorContract.BaseEntity.TRUE_VALUE);
                    op.withValue("synced",
                            RaltenorContract.BaseEntity.TRUE_VALUE);

                    operations.add(op.build());
                } else {
                    op = ContentProviderOperation
                            .newDelete(RecProvider.Reg.URI_CONTENT);
                    op.withSelection(
                            "region = ? ",
                            new String[] {
                                region.id.toString()
                            });
                    operations.add(op.build());
                }
            }
        }

        if (response.payCategories != null) {
            for (IbPayCat cat : response.payCategories) {
                if (!cat.deleted) {
                    op = ContentProviderOperation
                            .newInsert(RecProvider.Cat.URI_CONTENT);

                    // Categories are keyed by cat_id, the same column name the category-receiver
                    // links use.
                    op.withValue("cat_id", cat.id);
                    op.withValue("is_active", cat.active);
                    op.withValue("label", cat.label);
                    op.withValue("name", cat.name);

                    op.withValue("local",
                            RaltenorContract.BaseEntity.TRUE_VALUE);
                    op.withValue("synced",
                            RaltenorContract.BaseEntity.TRUE_VALUE);

                    operations.add(op.build());
                } else {
                    op = ContentProviderOperation
                            .newDelete(RecProvider.Cat.URI_CONTENT);
                    op.withSelection(
                            "cat_id = ? ",
                            new String[] {
                                cat.id.toString()
                            });
                    operations.add(op.build());
                }
            }
        }

        // If the list is present, even when empty, the whole link table is cleared first, so an
        // empty list removes every category-receiver link. Example: entries (cat 1, rec 2) and
        // (cat 3, rec 4, deleted) produce delete-all, insert (1, 2), then a delete for (3, 4).
        // That delete finds nothing unless an earlier entry of the same list inserted that pair.
        if (response.payCategoryReceivers != null) {
            op = ContentProviderOperation
                    .newDelete(RecProvider.CatRec.URI_CONTENT);
            operations.add(op.build());

            for (IbPayCatRec catRec : response.payCategoryReceivers) {
                if (!catRec.deleted) {
                    op = ContentProviderOperation
                            .newInsert(RecProvider.CatRec.URI_CONTENT);

                    op.withValue("cat_id", catRec.catId);
                    op.withValue("rec_id", catRec.recId);

                    op.withValue("local", RaltenorContract.BaseEntity.TRUE_VALUE);
                    op.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);

                    operations.add(op.build());
                } else {
                    op = ContentProviderOperation
                            .newDelete(RecProvider.CatRec.URI_CONTENT);
                    op.withSelection(
                            "cat_id = ? AND rec_id = ? ",
                            new String[] {
                                    catRec.catId.toString(), catRec.recId.toString()
                            });
                    operations.add(op.build());
                }
            }
        }

        // Same wipe-then-rebuild scheme as the category links, applied to receiver-property links
        // keyed by prop_id and rec_id.
        if (response.payReceiverProperties != null) {
            op = ContentProviderOperation
                    .newDelete(RecProvider.PropRec.URI_CONTENT);
            operations.add(op.build());

            for (IbPayRecProp propRec : response.payReceiverProperties) {
                if (!propRec.deleted) {
                    op = ContentProviderOperation
                            .newInsert(RecProvider.PropRec.URI_CONTENT);

                    op.withValue("prop_id", propRec.propId);
                    op.withValue("rec_id", propRec.recId);

                    op.withValue("local", RaltenorContract.BaseEntity.TRUE_VALUE);
                    op.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);

                    operations.add(op.build());
                } else {
                    op = ContentProviderOperation
                            .newDelete(RecProvider.PropRec.URI_CONTENT);
                    op.withSelection(
                            "prop_id = ? AND rec_id = ? ",
                            new String[] {
                                    propRec.propId.toString(), propRec.recId.toString()
                            });
                    operations.add(op.build());
                }
            }
        }

        // Unlike the two link lists above, region links get no wipe. Deleted pairs are removed by
        // reg_id and rec_id, and all other stored links remain.
        if (response.payRegionReceivers != null) {
            for (IbPayRegionRec regRec : response.payRegionReceivers) {
                if (!regRec.deleted) {
                    op = ContentProviderOperation
                            .newInsert(RecProvider.RegRec.URI_CONTENT);

                    // regionId is stored in reg_id, while the region table itself keeps the same
                    // id in its region column.
                    op.withValue("reg_id", regRec.regionId);
                    op.withValue("rec_id", regRec.recId);

                    op.withValue("local", RaltenorContract.BaseEntity.TRUE_VALUE);
                    op.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);

                    operations.add(op.build());
                } else {
                    op = ContentProviderOperation
                            .newDelete(RecProvider.RegRec.URI_CONTENT);
                    op.withSelection(
                            "reg_id = ? AND rec_id = ? ",
                            new String[] {
                                    regRec.regionId.toString(), regRec.recId.toString()
                            });
                    operations.add(op.build());
                }
            }
        }

        // The batch and the bundle travel together: the caller applies the operations and reads
        // the parsed response from the bundle.
        ArgumentsAndBatchOperations result = new ArgumentsAndBatchOperations();
        result.batchOperations = operations;

        Bundle resultArgs = new Bundle();
        if (response.errorCode != null) {
            throw new HandlerException(response.createErrorCodeHolder());
        }
        // The full response, including every list just turned into operations, is stored under
        // extra_results, which requires RecResponse to be Serializable.
        resultArgs.putSerializable("extra_results", response);
        result.resultArguments = resultArgs;

        return result;
    }

}
