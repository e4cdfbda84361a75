/*
 * Lists geofence locations in a RecyclerView, each row showing place, message and the
 * straight-line distance from the device position last passed in. setData supplies the rows and
 * setLocation the origin for distances, and each call rebinds every row, so distances are
 * recomputed whenever either changes. Tapping a row opens ActivityLocationDetail with that row's
 * location and a "source" extra naming the list as where it came from.
 */
package geofence.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavano.ui.R;
import com.quavano.ui.retrofit.GeoData;
import com.quavano.ui.widget.BorderImageView;
import com.quavano.ui.widget.TintSrcImageView;

import geofence.activities.ActivityLocationDetail;

import java.text.DecimalFormat;

/**
 * Lists geofence locations and shows each one's distance from the last known device location.
 * The list is empty until setData supplies the locations.
 */
public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.ViewHolder> {


    /**
     * Locations to show; getItemCount reports zero rows while this is null.
     */
    GeoData data;
    /**
     * At most two decimals and no forced leading zero, e.g. 250.456 formats as "250.46" and 0.5 as
     * ".5".
     */
    DecimalFormat format=new DecimalFormat(".##");
    Activity context;
    /**
     * Origin for every distance; stays null until setLocation is called.
     */
    Location location;
    public LocationListAdapter(Activity context){
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_loaction_list,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GeoData.Loc loc=data.geoloc.get(position);
        // Even rows get one border colour and odd rows the other, so adjacent rows alternate.
        holder.imgLoc.setBorderColor(Color.parseColor(position%2==0?"#4fc142":"#00debc"));
        holder.txtTitle.setText(loc.getPlace());
        holder.txtDesc.setText(loc.getMessage());
        // Longitude is passed first, matching the parameter order of getDistance.
        holder.txtDistance.setText(getDistance(loc.getLongitude(),loc.getLatitude()));
    }
    /**
     * Parses the location's coordinate strings with Double.parseDouble, so a value that is not a
     * number throws and the bind fails.
     */
    private String getDistance(String longitude,String latitude){
        float result[]=new float[1];
        // With no device position set, the origin is latitude 0, longitude 0.
        double clatitude=location==null?Double.valueOf(0.0):location.getLatitude();
        double clongitude=location==null?Double.valueOf(0.0):location.getLongitude();
        double mlatitude=Double.parseDouble(latitude);
        double mlongitude=Double.parseDouble(longitude);
        // distanceBetween writes the distance in metres into result[0].
        Location.distanceBetween(clatitude,clongitude,mlatitude,mlongitude,result);
        // Above 1000 m the value is shown in kilometres, e.g. 1500 m gives "1.5 KM"; exactly 1000
        // m stays "1000 M".
        if(result[0]>1000.0f)return format.format(result[0]/1000)+" KM";
        else return format.format(result[0])+" M";
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.geoloc.size();
    }

    public void setData(GeoData data) {
        this.data = data;
        notifyDataSetChanged();
    }
    public void setLocation(Location location){
        this.location=location;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        BorderImageView imgLoc;
        TextView txtTitle;
        TextView txtDesc;
        TextView txtDistance;
        ViewHolder(View itemView) {
            super(itemView);
            imgLoc = (TintSrcImageView) itemView.findViewById(R.id.img_location_pic);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
            txtDistance = (TextView) itemView.findViewById(R.id.txtDistance);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be NO_POSITION (-1) while the list is changing, so
                    // such a tap is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    Intent intent = new Intent(context, ActivityLocationDetail.class);
                    // The position is read at tap time, so the location sent is whatever sits at
                    // that index in the current data.
                    intent.putExtra("GEO_LOC",data.geoloc.get(position));
                    // The notification path sends "Notification" here, so the detail screen can
                    // tell its two callers apart.
                    intent.putExtra("source", "LocationList");
                    context.startActivity(intent);
                }
            });
        }
    }
}
