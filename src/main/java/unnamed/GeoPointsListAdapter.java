package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.raltenor.maps.R;
import ru.raltenor.maps.providers.tablegenerators.GeoDbTableGenerator;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.utils.location.LocationUtils;

/**
 * Rows of the maps GeoPointsListFragment, one per geo point of the cursor: kind icon, title,
 * address, status indicator and the distance from the last known location. The status indicator
 * is shown only while the ATM or office statuses are actual.
 */
public class GeoPointsListAdapter extends RecyclerView.Adapter<GeoPointsListAdapter.GeoPointViewHolder> {

    public interface GeoPointClickListener {
        void onItemClick(GeoPoint geoPoint);
    }

    public Cursor cursor;
    public GeoPointClickListener geoPointClickListener;
    public boolean actualAtmStatus = false;
    public boolean actualOfficeStatus = false;
    public final GeoDbTableGenerator generator = new GeoDbTableGenerator(GeoPoint.class);

    public GeoPointsListAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Replaces the cursor and closes the old one, as CursorAdapter.changeCursor does.
     */
    public void changeCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;
        if (oldCursor != null && !oldCursor.isClosed()) {
            oldCursor.close();
        }
        notifyDataSetChanged();
    }

    public void setGeoPointClickListener(GeoPointClickListener listener) {
        this.geoPointClickListener = listener;
    }

    public void setIsActualAtmStatus(boolean actual) {
        this.actualAtmStatus = actual;
    }

    public void setIsActualOfficeStatus(boolean actual) {
        this.actualOfficeStatus = actual;
    }

    public GeoPoint getItem(int position) {
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) {
            return null;
        }
        return (GeoPoint) generator.map(cursor);
    }

    @Override
    public int getItemCount() {
        return (cursor == null || cursor.isClosed()) ? 0 : cursor.getCount();
    }

    @Override
    public GeoPointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raltenor_maps_list_geo_point, parent, false);
        return new GeoPointViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GeoPointViewHolder holder, int position) {
        final GeoPoint point = getItem(position);
        holder.bind(point);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (geoPointClickListener != null && point != null) {
                    geoPointClickListener.onItemClick(point);
                }
            }
        });
    }

    public class GeoPointViewHolder extends RecyclerView.ViewHolder {
        public final ImageView logoView;
        public final TextView titleView;
        public final TextView addressView;
        public final ImageView indicatorView;
        public final TextView distanceView;

        public GeoPointViewHolder(View itemView) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.iv_geoPointLogo);
            titleView = (TextView) itemView.findViewById(R.id.tv_organization);
            addressView = (TextView) itemView.findViewById(R.id.tv_street);
            indicatorView = (ImageView) itemView.findViewById(R.id.iv_indicator);
            distanceView = (TextView) itemView.findViewById(R.id.tv_distance);
        }

        public void bind(GeoPoint point) {
            Context context = itemView.getContext();
            if (point == null) {
                titleView.setText(null);
                addressView.setText(null);
                logoView.setVisibility(View.INVISIBLE);
                indicatorView.setVisibility(View.INVISIBLE);
                distanceView.setVisibility(View.GONE);
                return;
            }
            titleView.setText(formatTitle(context, point));
            addressView.setText(point.getAddress());
            bindLogo(point);
            bindIndicator(point);
            bindDistance(context, point);
        }

        /**
         * "Банкомат: company" for an ATM, "Офис: label" for an office; the address stands in for
         * an empty name.
         */
        public String formatTitle(Context context, GeoPoint point) {
            String kind = context.getString(point.isOffice() ? R.string.office : R.string.bankomat);
            String name = point.isOffice() ? point.label : point.companyName;
            if (TextUtils.isEmpty(name)) {
                name = point.label;
            }
            return TextUtils.isEmpty(name) ? kind : kind + ": " + name;
        }

        public void bindLogo(GeoPoint point) {
            logoView.setVisibility(View.VISIBLE);
            if (point.isOffice()) {
                logoView.setImageResource(R.drawable.maps_ic_pin_office);
            } else if (point.isCashin()) {
                logoView.setImageResource(R.drawable.maps_ic_inout);
            } else if (point.isTerminal()) {
                logoView.setImageResource(R.drawable.maps_ic_in);
            } else {
                logoView.setImageResource(R.drawable.maps_ic_out);
            }
        }

        public void bindIndicator(GeoPoint point) {
            Integer imageId = null;
            if (point.isAtm() && actualAtmStatus && !TextUtils.isEmpty(point.alive)) {
                imageId = point.getStatusImageId();
            } else if (point.isOffice() && actualOfficeStatus && point.officeStatus != null) {
                imageId = point.getStatusImageId();
            }
            if (imageId != null) {
                indicatorView.setImageResource(imageId);
                indicatorView.setVisibility(View.VISIBLE);
            } else {
                indicatorView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Straight-line distance in metres from the last known location; hidden without a location
         * or coordinates.
         */
        public void bindDistance(Context context, GeoPoint point) {
            Location location = LocationUtils.getLocation(context);
            if (location == null || point.latitude == null || point.longitude == null) {
                distanceView.setVisibility(View.GONE);
                return;
            }
            float[] result = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), point.latitude, point.longitude, result);
            distanceView.setVisibility(View.VISIBLE);
            distanceView.setText(LocationUtils.formatLength(context, (long) result[0]));
        }
    }
}
