/*
 * Callback contract that receives the position of a clicked item.
 */
package br.com.syriren.partylist.Extras;

public interface ItemClickListener {
    void onItemClick(int position);
}
