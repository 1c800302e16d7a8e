package app.trade;

import app.nscript.forex.Main2Activity;
import app.nscript.operation.DateFormatter;

public class DateRangeLabels{
    /**
     * Создает массив строк содержащий даты выборок по определенным временым периодам
     */
    
    public static String[] buildDateLabels(String[] strArray){
        // Entries 0 and 5 pass through unchanged. Entry 1 gets one start date and the others a
        // start - end range. strArray needs at least six entries.
        String[] customStr=new String[6];
        long rangeSelector[][]=Main2Activity.buildChartRanges();
        DateFormatter formatter=new DateFormatter();
        // Starting at 1 keeps entry 0 plain. More than six range rows would overflow customStr.
        for(int i=1;i<rangeSelector.length;i++){
            if(i==1){
                customStr[i]=strArray[i]+"\n"+formatter.formatTimestamp(rangeSelector[i][0],"yyyy.MM.dd");
            }else{
                customStr[i]=strArray[i]+"\n"+formatter.formatTimestamp(rangeSelector[i][0],"yyyy.MM.dd")+" - "+formatter.formatTimestamp(rangeSelector[i][1],"yyyy.MM.dd");
            }
        }
        customStr[0]=strArray[0];
        customStr[5]=strArray[5];
        return customStr;
    }
}
