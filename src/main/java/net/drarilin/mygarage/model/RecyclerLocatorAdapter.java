/*
 * Shows workshops as cards with name, address and phone, prefixing the address with "Address: "
 * and the phone with "Contact: ". Tapping either the card or its appointment button opens
 * LocatorDetails with the workshop id.
 */
package net.drarilin.mygarage.model;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import net.drarilin.mygarage.LocatorDetails;
import net.drarilin.mygarage.R;

public class RecyclerLocatorAdapter extends RecyclerView.Adapter<RecyclerLocatorAdapter.MyViewHolder> {

    Context context;
    private ArrayList<LocatorInfo> workshopList;

    public RecyclerLocatorAdapter(Context context, ArrayList<LocatorInfo> workshopList) {

        this.context = context;
        this.workshopList = workshopList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.locator_list, parent, false);

        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {

        TextView textName = holder.txtName;
        TextView textAddress = holder.txtAddress;
        TextView textPhone = holder.txtPhone;
        Button btnAppointment = holder.btnAppointment;

        // Empty fields set empty text so a recycled row keeps no old value and no bare prefix is
        // shown.
        if (workshopList.get(listPosition).getName().length() > 0) {
            textName.setText(workshopList.get(listPosition).getName());
        } else {
            textName.setText("");
        }

        if (workshopList.get(listPosition).getAddress().length() > 0) {
            textAddress.setText("Address: " + workshopList.get(listPosition).getAddress());
        } else {
            textAddress.setText("");
        }

        if (workshopList.get(listPosition).getPhone().length() > 0) {
            textPhone.setText("Contact: " + workshopList.get(listPosition).getPhone());
        } else {
            textPhone.setText("");
        }

        // Both listeners look the workshop up by the bound position when clicked. Only its id is
        // passed on.
        btnAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(context, LocatorDetails.class);
                i.putExtra("id", workshopList.get(listPosition).getId());
                context.startActivity(i);
            }
        });

        holder.viewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(context, LocatorDetails.class);
                i.putExtra("id", workshopList.get(listPosition).getId());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns the size of the list the adapter was built with.
        return workshopList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        CardView viewCard;
        TextView txtName, txtAddress, txtPhone;
        Button btnAppointment;

        public MyViewHolder(View itemView) {
            super(itemView);

            // The card id must be a CardView in locator_list for this cast to succeed.
            viewCard = (CardView) itemView.findViewById(R.id.card_workshop);
            txtName = (TextView) itemView.findViewById(R.id.workshop_txtName);
            txtAddress = (TextView) itemView.findViewById(R.id.workshop_txtAddress);
            txtPhone = (TextView) itemView.findViewById(R.id.workshop_txtPhone);
            btnAppointment = (Button) itemView.findViewById(R.id.workshop_btnAppointment);

        }
    }
}
