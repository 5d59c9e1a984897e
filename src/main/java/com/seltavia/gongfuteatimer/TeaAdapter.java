/*
 * Feeds a RecyclerView that shows either one category card per distinct tea category name or
 * detail cards for the teas of one chosen category, depending on the sortBy mode string. The
 * constructor splits the given tea list once into a list of distinct names and six per-category
 * lists. getItemCount, getItemViewType and onBindViewHolder each read sortBy to pick the list and
 * layout. Tapping a category card calls setSortBy with that category and relabels the supplied
 * button. Nothing in the adapter switches back to "bigName", so that must come through setSortBy
 * from outside.
 */
package com.seltavia.gongfuteatimer;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TeaAdapter extends RecyclerView.Adapter<TeaAdapter.MyViewHolder> {

    private Context context;
    /**
     * "bigName" selects category mode and any other value selects a category; values other than
     * the five named checks fall through to the PuErh list in both getItemCount and
     * onBindViewHolder.
     */
    private String sortBy;
    private List<Tea> teaList;
    /**
     * Distinct category names in order of first appearance, e.g. teas White, Green, White give
     * [White, Green]; in category mode a position indexes this list.
     */
    private List<String> teaListSortByBigName = new ArrayList<>();
    private List<Tea> teaListSortByWhiteTea = new ArrayList<>();
    private List<Tea> teaListSortByGreenTea = new ArrayList<>();
    private List<Tea> teaListSortByYellowTea = new ArrayList<>();
    private List<Tea> teaListSortByOolongTea = new ArrayList<>();
    private List<Tea> teaListSortByBlackTea = new ArrayList<>();
    private List<Tea> teaListSortByPuerhTea = new ArrayList<>();
    private Tea tea;
    /**
     * Relabeled with "<category> | Back" when a category card is tapped.
     */
    private Button button;


    public TeaAdapter(Context context, List<Tea> teaList, String sortBy, Button button){
        this.context = context;
        this.teaList = teaList;
        this.sortBy = sortBy;
        this.button = button;
        // The derived lists are built only here, so later changes to teaList never reach the
        // adapter; category names must be non-null, since a null name throws at the first equals
        // call.
        for (Tea tea : teaList){
            if(!teaListSortByBigName.contains(tea.getBigname())){
                teaListSortByBigName.add(tea.getBigname());
            }

            // Matching is exact and case-sensitive, so a name like "puerh" still gets a category
            // card but lands in no per-category list, and tapping that card does nothing.
            if(tea.getBigname().equals("White")){
                teaListSortByWhiteTea.add(tea);
            }else if(tea.getBigname().equals("Green")){
                teaListSortByGreenTea.add(tea);
            }else if(tea.getBigname().equals("Yellow")){
                teaListSortByYellowTea.add(tea);
            }else if(tea.getBigname().equals("Oolong")){
                teaListSortByOolongTea.add(tea);
            }else if(tea.getBigname().equals("Black")){
                teaListSortByBlackTea.add(tea);
            }else if(tea.getBigname().equals("PuErh")){
                teaListSortByPuerhTea.add(tea);
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 0 is a category card, anything else a tea card.
        View view;
        if(viewType == 0)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.string_cards, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tea_cards, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A name outside the six cases sets no background, so the card keeps the inflated default
        // or whatever a recycled view last showed.
        if(sortBy.equals("bigName")) {
            holder.stringName.setText(teaListSortByBigName.get(position));
            switch (teaListSortByBigName.get(position)) {
                case "White":
                    holder.stringCardConstraintLayout.setBackground(context.getResources().getDrawable(R.drawable.white_tea));
                    break;
                case "Green":
                    holder.stringCardConstraintLayout.setBackground(context.getResources().getDrawable(R.drawable.green_tea));
                    break;
                case "Yellow":
                    holder.stringCardConstraintLayout.setBackground(context.getResources().getDrawable(R.drawable.yellow_tea));
                    break;
                case "Oolong":
                    holder.stringCardConstraintLayout.setBackground(context.getResources().getDrawable(R.drawable.oolong_tea));
                    break;
                case "Black":
                    holder.stringCardConstraintLayout.setBackground(context.getResources().getDrawable(R.drawable.black_tea));
                    break;
                case "PuErh":
                    holder.stringCardConstraintLayout.setBackground(context.getResources().getDrawable(R.drawable.puerh_tea));
                    break;
            }
        }else{
            // Each branch fills the five text views from the same position of one per-category
            // list; the temperature line puts the stored Celsius and Fahrenheit values side by
            // side, e.g. "90°C / 194°F".
            if(sortBy.equals("White")){
                holder.bigName.setText(teaListSortByWhiteTea.get(position).getSmallname());
                holder.smallName.setText(teaListSortByWhiteTea.get(position).getChineseName());
                holder.temperature.setText(teaListSortByWhiteTea.get(position).getCelcius() + "°C / " + teaListSortByWhiteTea.get(position).getFahrenheit() + "°F");
                holder.infusion.setText(teaListSortByWhiteTea.get(position).getInfusions().toString() + " infusions");
                holder.amount.setText(teaListSortByWhiteTea.get(position).getAmount() + "g/100g water");
            }else if(sortBy.equals("Green")){
                holder.bigName.setText(teaListSortByGreenTea.get(position).getSmallname());
                holder.smallName.setText(teaListSortByGreenTea.get(position).getChineseName());
                holder.temperature.setText(teaListSortByGreenTea.get(position).getCelcius() + "°C / " + teaListSortByGreenTea.get(position).getFahrenheit() + "°F");
                holder.infusion.setText(teaListSortByGreenTea.get(position).getInfusions().toString() + " infusions");
                holder.amount.setText(teaListSortByGreenTea.get(position).getAmount() + "g/100g water");
            }else if(sortBy.equals("Yellow")){
                holder.bigName.setText(teaListSortByYellowTea.get(position).getSmallname());
                holder.smallName.setText(teaListSortByYellowTea.get(position).getChineseName());
                holder.temperature.setText(teaListSortByYellowTea.get(position).getCelcius() + "°C / " + teaListSortByYellowTea.get(position).getFahrenheit() + "°F");
                holder.infusion.setText(teaListSortByYellowTea.get(position).getInfusions().toString() + " infusions");
                holder.amount.setText(teaListSortByYellowTea.get(position).getAmount() + "g/100g water");
            }else if(sortBy.equals("Oolong")){
                holder.bigName.setText(teaListSortByOolongTea.get(position).getSmallname());
                holder.smallName.setText(teaListSortByOolongTea.get(position).getChineseName());
                holder.temperature.setText(teaListSortByOolongTea.get(position).getCelcius() + "°C / " + teaListSortByOolongTea.get(position).getFahrenheit() + "°F");
                holder.infusion.setText(teaListSortByOolongTea.get(position).getInfusions().toString() + " infusions");
                holder.amount.setText(teaListSortByOolongTea.get(position).getAmount() + "g/100g water");
            }else if(sortBy.equals("Black")){
                holder.bigName.setText(teaListSortByBlackTea.get(position).getSmallname());
                holder.smallName.setText(teaListSortByBlackTea.get(position).getChineseName());
                holder.temperature.setText(teaListSortByBlackTea.get(position).getCelcius() + "°C / " + teaListSortByBlackTea.get(position).getFahrenheit() + "°F");
                holder.infusion.setText(teaListSortByBlackTea.get(position).getInfusions().toString() + " infusions");
                holder.amount.setText(teaListSortByBlackTea.get(position).getAmount() + "g/100g water");
            }else {
                holder.bigName.setText(teaListSortByPuerhTea.get(position).getSmallname());
                holder.smallName.setText(teaListSortByPuerhTea.get(position).getChineseName());
                holder.temperature.setText(teaListSortByPuerhTea.get(position).getCelcius() + "°C / " + teaListSortByPuerhTea.get(position).getFahrenheit() + "°F");
                holder.infusion.setText(teaListSortByPuerhTea.get(position).getInfusions().toString() + " infusions");
                holder.amount.setText(teaListSortByPuerhTea.get(position).getAmount() + "g/100g water");
            }
        }

    }

    @Override
    public int getItemCount() {
        // The count must come from the same list onBindViewHolder reads, otherwise get(position)
        // goes past its end.
        if(sortBy.equals("bigName"))
            return teaListSortByBigName.size();
        else{
            if(sortBy.equals("White"))
                return teaListSortByWhiteTea.size();
            else if(sortBy.equals("Green"))
                return teaListSortByGreenTea.size();
            else if(sortBy.equals("Yellow"))
                return teaListSortByYellowTea.size();
            else if(sortBy.equals("Oolong"))
                return teaListSortByOolongTea.size();
            else if(sortBy.equals("Black"))
                return teaListSortByBlackTea.size();
            else
                return teaListSortByPuerhTea.size();
        }
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
        // A full refresh is needed because the item count, view types and contents all change
        // together.
        notifyDataSetChanged();
    }

    // 0 = category card, 1 = tea card
    @Override
    public int getItemViewType(int position) {
        // The view type depends only on the mode, so every item in a pass uses the same layout.
        if (sortBy.equals("bigName")) {
            return 0;
        }
        return 1;
    }

    /**
     * One holder class serves both layouts; views whose ids are missing from the inflated layout
     * stay null, so only fields of the current card type may be touched.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView stringName;
        public TextView bigName;
        public TextView smallName;
        public TextView temperature;
        public TextView amount;
        public TextView infusion;
        public ConstraintLayout stringCardConstraintLayout;

        public MyViewHolder(View view) {
            super(view);
            stringName = view.findViewById(R.id.stringName);
            bigName = view.findViewById(R.id.bigName);
            smallName = view.findViewById(R.id.smallName);
            temperature = view.findViewById(R.id.temperature);
            amount = view.findViewById(R.id.amount);
            infusion = view.findViewById(R.id.infusions);
            stringCardConstraintLayout = view.findViewById(R.id.stringCardConstraintLayout);

            // Attached to both card types but acts only in category mode; the position is read at
            // click time, so it reflects the adapter after any changes since binding.
            view.setOnClickListener(view1 -> {
                if ("bigName".equals(sortBy)) {
                    if (teaListSortByBigName.get(getAdapterPosition()).equals("White")) {
                        // Switching the mode first rebinds the list with the category's teas; the
                        // button text then shows which category is open.
                        setSortBy("White");
                        button.setText("White | Back");
                    } else if (teaListSortByBigName.get(getAdapterPosition()).equals("Green")) {
                        setSortBy("Green");
                        button.setText("Green | Back");
                    } else if (teaListSortByBigName.get(getAdapterPosition()).equals("Yellow")) {
                        setSortBy("Yellow");
                        button.setText("Yellow | Back");
                    } else if (teaListSortByBigName.get(getAdapterPosition()).equals("Oolong")) {
                        setSortBy("Oolong");
                        button.setText("Oolong | Back");
                    } else if (teaListSortByBigName.get(getAdapterPosition()).equals("Black")) {
                        setSortBy("Black");
                        button.setText("Black | Back");
                    } else if (teaListSortByBigName.get(getAdapterPosition()).equals("PuErh")) {
                        setSortBy("PuErh");
                        button.setText("PuErh | Back");
                    }
                }
            });
        }
    }


}
