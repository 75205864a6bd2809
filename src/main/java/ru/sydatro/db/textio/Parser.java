package ru.sydatro.db.textio;

import java.util.ArrayList;
import java.util.StringTokenizer;

import ru.sydatro.NullObject;

/**
 * Class contains static methods for parsing text scripts
 */
public abstract class Parser{

    /**
     * Parse script, containing some callable statements. 
     * @param cScript text of script. The callable statements are separated by 
     * '/' string. The '\'' char is a quote char and if script contains pair of quote chars, 
     * then all '/' chars between them are not treated as separators (they are added to current statement)
     * @return array of sql calable statements
     */
    public static String[] parseCallableScript(String cScript){
        // parse statements
        StringTokenizer st = new StringTokenizer(cScript, "/\'", true);
        // Separators and quote chars come back as their own tokens. Every other token is trimmed,
        // so whitespace next to a '/' or a quote is dropped.
        ArrayList res = new ArrayList(st.countTokens());
        boolean qOn = false;
        final StringBuilder sb = new StringBuilder();
        while (st.hasMoreTokens()){
            String stm = st.nextToken().trim();
            if (!stm.equals("") && !stm.equals("\n")){
                if (stm.equals("/")){
                    if (!qOn){
                        // Only text closed by an unquoted '/' becomes a statement. Text after the
                        // last separator is not returned, and an empty script gives an empty
                        // array.
                        res.add(sb.toString()); sb.setLength(0);; // add current statement
                    } else {
                        sb.append('/');
                    }
                } else if (stm.equals("'")){
                    // The quote stays in the statement, and each one toggles whether '/' is taken
                    // literally.
                    sb.append('\''); qOn = !qOn;
                } else {
                    sb.append(stm);
                }
            }
        }
        // return the result
        return (String[])res.toArray(NullObject.EMPTY_STRING_ARRAY);
        
    }
    
    /**
     * no instances
     */
    private Parser(){}
    
}
