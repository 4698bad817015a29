/*
 * Edits payment-card device settings and returns them to the caller as an XML string under
 * DEVICE_SETTINGS. The settings field is the shared state. onCreate loads it from the launching
 * intent or from the saved state. onActivityResult merges values returned by a protocol-specific
 * child activity into it. getResultData copies the list values into it and adds a PathAC entry
 * before serializing. The protocol code chosen in the spinner (8 to 14) picks both the child
 * activity and the PathAC directory.
 */
package com.obvonex.drivers.paycard.settings;

import com.obvonex.drivers.fptr.settings.DeviceSettings;
import com.obvonex.drivers.input.settings.res;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends ListActivity {

    /**
     * One key serves for the incoming intent, the result intent returned on Back and the saved
     * instance state.
     */
    public static final String DEVICE_SETTINGS = "PAYCARD_DEVICE_SETTINGS";

    /**
     * Request code for the extra-settings child activity; onActivityResult ignores results that
     * carry any other code.
     */
    private static final int RESULT_SETTINGS_EXTRA = 1;
    /**
     * Name of the extra-settings list item; getResultData matches on it to treat that item's value
     * as a whole serialized settings set rather than a single key.
     */
    private static final String SETTINGS_EXTRA = "SETTINGS_EXTRA";

    /**
     * Built by createOptionsAdapter from onCreate; while it is still null, getResultData returns
     * null.
     */
    private List<OptionItem> options = null;
    private DeviceSettings settings = new DeviceSettings();

    /**
     * Kept as a field because onListItemClick and onActivityResult read the currently chosen
     * protocol code from it.
     */
    private OptionItemSpinner spinnerProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(res.get(this, "paycard_pull_in_from_right","anim"), res.get(this, "paycard_hold","anim"));

        // устанавливаем наш макет, иначе ListActivity будет использовать макет по умолчанию
        this.setContentView(res.get(this, "paycard_settings_layout","layout"));

        // A fresh start reads the caller's XML; a recreation restores the XML written in
        // onSaveInstanceState, so values already merged into settings survive recreation.
        if (savedInstanceState == null) {
            // загружаем настройки устройства
            Bundle extras = getIntent().getExtras();
            if (extras != null) settings.fromXML(extras.getString(DEVICE_SETTINGS));
        } else settings.fromXML(savedInstanceState.getString(DEVICE_SETTINGS));

        // Must run before the adapter is set, because it creates the options list that the adapter
        // shows.
        createOptionsAdapter(); // создаем спинер выбора
        // и заполняем список настройки
        this.setListAdapter(new OptionItemArrayAdapter(this, options));
    }

    // Передаем параметры назад и закрываем окно
    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive the XML built by getResultData.
        Intent intent = new Intent();
        intent.putExtra(DEVICE_SETTINGS, getResultData());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the settings are saved; the option items are rebuilt by createOptionsAdapter, which
        // preselects the spinner from this data.
        outState.putString(DEVICE_SETTINGS, settings.toXML());
    }

    // Создание и заполнение списка Настроек
    private void createOptionsAdapter() {
        options = new ArrayList<OptionItem>(); // создаем общий список настроек
        //  протоколы
        final String[] names  = new String[] {"Inpas (FPrintPay)", "Арком Arcus2 (FPrintPay)", "Сбербанк (FPrintPay)", "Сбербанк", "Inpas","Арком Arcus2","iCMP"};
        // Values match names by index, so the first name maps to code 8 and the last to 14; these
        // codes are what getResultData and the click and result handlers compare against.
        final String[] values = new String[] { 	String.valueOf(8),
                String.valueOf(9),
                String.valueOf(10),
                String.valueOf(11),
                String.valueOf(12),
                String.valueOf(13),
                String.valueOf(14)};
        spinnerProtocol = new OptionItemSpinner("Protocol","Протокол АС", "");
        spinnerProtocol.setValues(names, values);
        spinnerProtocol.setPrompt("Выберите протокол АС");
        // Preselects the protocol stored under the Protocol key of the loaded settings.
        spinnerProtocol.setValueAsString(settings.get("Protocol"));
        options.add(spinnerProtocol);
        // дополнительные настройки
        OptionItemExtraSettings extraSettings = new OptionItemExtraSettings(SETTINGS_EXTRA, "Расширенные настройки", "");
        // Added under the name SETTINGS_EXTRA so that getResultData can recognise it among the
        // options.
        options.add(extraSettings);
    }

    // Формируем передаваемые данные (список настроек)
    private String getResultData() {
        String result = null;
        if (options == null) return result;
        // Every option writes into the shared settings. The extra item's string is parsed with
        // fromString, and all its entries overwrite keys of the same name. Each other item adds
        // one entry named after the option, such as Protocol from the spinner.
        for (int i=0;i<options.size();i++) {
            OptionItem opt = options.get(i);
            if (opt.getName().equals(SETTINGS_EXTRA)) {
                DeviceSettings additionalSettings = new DeviceSettings();
                additionalSettings.fromString(opt.getValueAsString());
                settings.getMap().putAll(additionalSettings.getMap());
            }
            else settings.add(opt.getName(), opt.getValueAsString());
        }

        // The Protocol value written by the loop above picks a private app directory stored as
        // PathAC; each code from 8 to 14 gets its own directory, and any other code leaves PathAC
        // as it was.
        switch(Integer.parseInt(settings.get("Protocol"))){
            case 13:
                settings.add("PathAC", getDir("arcus2",MODE_PRIVATE).getPath());
                break;
            case 12:
                settings.add("PathAC", getDir("inpas",MODE_PRIVATE).getPath());
                break;
            case 11:
                settings.add("PathAC", getDir("sberbank",MODE_PRIVATE).getPath());
                break;
            case 9:
                settings.add("PathAC", getDir("arcus2-fprintpay",MODE_PRIVATE).getPath());
                break;
            case 8:
                settings.add("PathAC", getDir("inpas-fprintpay",MODE_PRIVATE).getPath());
                break;
            case 10:
                settings.add("PathAC", getDir("sberbank-fprintpay",MODE_PRIVATE).getPath());
                break;
            case 14:
                settings.add("PathAC", getDir("icmp",MODE_PRIVATE).getPath());
                break;
        }
        result = settings.toXML();
        return result;
    }


    ///// Описание поведения Настроечного Списка /////

    // При нажатии на элемент списка настроек
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // проверка источника события
        if (l == this.getListView()){
            Intent intent;
            OptionItem opt = options.get(position);
            // Only itExtra items react to clicks. The current spinner code, not the stored
            // Protocol key, chooses the child activity, which receives the current settings XML
            // under EXTRA_SETTINGS.
            switch (opt.type){
                case itExtra:
                    String temp =  spinnerProtocol.getValueAsString();
                    if (temp.equals(String.valueOf(13))){
                        intent = new Intent(SettingsActivity.this, Arcus2SettingsActivity.class);
                        intent.putExtra("EXTRA_SETTINGS", settings.toXML());
                    }
                    else if (temp.equals(String.valueOf(12))){
                        intent = new Intent(SettingsActivity.this, InpasSettingsActivity.class);
                        intent.putExtra("EXTRA_SETTINGS", settings.toXML());
                    }
                    else if (temp.equals(String.valueOf(11))){
                        intent = new Intent(SettingsActivity.this, SberbankSettingsActivity.class);
                        intent.putExtra("EXTRA_SETTINGS", settings.toXML());
                    }
                    else if (temp.equals(String.valueOf(14))){
                        intent = new Intent(SettingsActivity.this, ICMPSettingsActivity.class);
                        intent.putExtra("EXTRA_SETTINGS", settings.toXML());
                    }
                    else if (temp.equals(String.valueOf(9))){
                        intent = new Intent(SettingsActivity.this, Arcus2FPrintPaySettingsActivity.class);
                        intent.putExtra("EXTRA_SETTINGS", settings.toXML());
                    }
                    else if (temp.equals(String.valueOf(8))){
                        intent = new Intent(SettingsActivity.this, InpasFPrintPaySettingsActivity.class);
                        intent.putExtra("EXTRA_SETTINGS", settings.toXML());
                    }
                    else if (temp.equals(String.valueOf(10))) {
                        intent = new Intent(SettingsActivity.this, SberbankFPrintPaySettingsActivity.class);
                        intent.putExtra("EXTRA_SETTINGS", settings.toXML());
                    } else break;
                    // Reached only when one of codes 8 to 14 matched; any other code leaves
                    // through the break above without opening an activity.
                    startActivityForResult(intent, RESULT_SETTINGS_EXTRA);
                    break;
            }
        }
    }

    // При закрытии дополнительных настроек
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled children and unrelated request codes leave settings untouched.
        if ( resultCode != RESULT_OK || requestCode != RESULT_SETTINGS_EXTRA ) {
            return;
        }
        DeviceSettings settings1 = new DeviceSettings();
        Bundle extras = data.getExtras();
        // Each of codes 8 to 14 takes the same path: the returned EXTRA_SETTINGS XML is parsed and
        // its entries overwrite keys of the same name in settings. Any other spinner value
        // discards the reply.
        String temp =  spinnerProtocol.getValueAsString();
        if (temp.equals(String.valueOf(13))){
            settings1.fromXML(extras.getString("EXTRA_SETTINGS"));
            settings.getMap().putAll(settings1.getMap());
        }else if (temp.equals(String.valueOf(12))){
            settings1.fromXML(extras.getString("EXTRA_SETTINGS"));
            settings.getMap().putAll(settings1.getMap());
        }else if (temp.equals(String.valueOf(11))){
            settings1.fromXML(extras.getString("EXTRA_SETTINGS"));
            settings.getMap().putAll(settings1.getMap());
        }else if (temp.equals(String.valueOf(14))){
            settings1.fromXML(extras.getString("EXTRA_SETTINGS"));
            settings.getMap().putAll(settings1.getMap());
        }else if (temp.equals(String.valueOf(9))){
            settings1.fromXML(extras.getString("EXTRA_SETTINGS"));
            settings.getMap().putAll(settings1.getMap());
        }else if (temp.equals(String.valueOf(8))){
            settings1.fromXML(extras.getString("EXTRA_SETTINGS"));
            settings.getMap().putAll(settings1.getMap());
        }else if (temp.equals(String.valueOf(10))){
            settings1.fromXML(extras.getString("EXTRA_SETTINGS"));
            settings.getMap().putAll(settings1.getMap());
        }
    }
}
