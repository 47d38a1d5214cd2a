package br.com.syriren.partylist.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.syriren.partylist.Model.PartyEvent;
import br.com.syriren.partylist.Request.MinhaEntradaRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Tela principal: busca os eventos novos e mostra um por linha
 */
public class MainActivity extends Activity {

    private ListView lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lista = new ListView(this);
        lista.setId(android.R.id.list);
        setContentView(lista);

        new MinhaEntradaRequest(this, this).execute();
    }

    /**
     * Preenche a lista com nome, data e local de cada evento
     */
    public void updateLista(List<PartyEvent> partyEvents) {
        List<String> linhas = new ArrayList<>();
        for (PartyEvent pe : partyEvents) {
            linhas.add(pe.getName() + "\n" + PartyEvent.getStringDate(pe) + "\n" + pe.getLocal());
        }
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, linhas));
    }
}
