package app.trade;

import app.nscript.forex.Main2Activity;
import app.nscript.operation.DateFormatter;

public class DateRangeLabels{
    /**
     * Создает массив строк содержащий даты выборок по определенным временым периодам
     */
    
    public static String[] buildDateLabels(String[] periods){
        // Entries 0 and 5 pass through unchanged. Entry 1 gets one start date and the others a
        // start - end range. periods needs at least six entries.
        String[] labels=new String[6];
        long ranges[][]=Main2Activity.buildChartRanges();
        DateFormatter formatter=new DateFormatter();
        // Starting at 1 keeps entry 0 plain. More than six range rows would overflow labels.
        for(int i=1;i<ranges.length;i++){
            if(i==1){
                labels[i]=periods[i]+"\n"+formatter.formatTimestamp(ranges[i][0],"yyyy.MM.dd");
            }else{
                labels[i]=periods[i]+"\n"+formatter.formatTimestamp(ranges[i][0],"yyyy.MM.dd")+" - "+formatter.formatTimestamp(ranges[i][1],"yyyy.MM.dd");
            }
        }
        labels[0]=periods[0];
        labels[5]=periods[5];
        return labels;
    }
}
