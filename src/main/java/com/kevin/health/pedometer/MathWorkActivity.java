/*
 * Collects three lists of doubles from edit fields: sample X values, sample Y values and X0 points
 * to evaluate. Add buttons parse and append a value and redraw the input panel; delete buttons
 * empty a list and its field. Calculate copies the lists into arrays, passes them to
 * NumericlAnalysis.Lag_interpolation_method, and shows the returned values. The three lists are
 * the only state these handlers share. The status bar is also made translucent and tinted.
 */
package com.kevin.health.pedometer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kevin.lib.Math.NumericlAnalysis;

import java.util.ArrayList;
import java.util.List;

public class MathWorkActivity extends Activity {

    EditText LagX, LagY, LagX0;
    TextView deleteX, deleteY, deleteX0, addX, addY, addX0, caculate;
    TextView input, output;
    /**
     * X and Y hold the sample points and X0 the points to evaluate; all three are passed together
     * to the interpolation call.
     */
    private List<Double> X = new ArrayList<Double>();
    private List<Double> Y  = new ArrayList<Double>();
    private List<Double> X0  = new ArrayList<Double>();
    /**
     * inputText is a fixed prefix for the input panel, while outputText is rebuilt on every
     * calculate.
     */
    String inputText = "输入：";
    String outputText = "输出：";

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mathwork);
        // The alpha of 0 makes the tint fully transparent over RGB 2b9de9.
        setStatusBarTint(this, Color.argb(0, 0x2b, 0x9d, 0xe9));
        init_UI();

    }
    private void init_UI(){
        LagX = (EditText) findViewById(R.id.Lagrangex);
        LagY = (EditText) findViewById(R.id.Lagrangey);
        LagX0 = (EditText) findViewById(R.id.LagrangeX0);
        deleteX = (TextView) findViewById(R.id.deleteX);
        deleteY = (TextView) findViewById(R.id.deleteY);
        deleteX0 = (TextView) findViewById(R.id.deleteX0);
        addX = (TextView) findViewById(R.id.addX);
        addY = (TextView) findViewById(R.id.addY);
        addX0 = (TextView) findViewById(R.id.addX0);
        caculate = (TextView) findViewById(R.id.caculate);
        input = (TextView) findViewById(R.id.inputdata);
        output = (TextView) findViewById(R.id.outputdata);
        deleteX.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // removeAll with the list itself empties it. The field is cleared even when the
                // list was already empty.
                if (!X.isEmpty())
                    X.removeAll(X);
                LagX.setText("");
            }
        });
        deleteY.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (!Y.isEmpty())
                    Y.removeAll(Y);
                LagY.setText("");
            }
        });
        deleteX0.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (!X0.isEmpty())
                    X0.removeAll(X0);
                LagX0.setText("");
            }
        });
        // The add handlers share one pattern. An empty field or one that is not a number only
        // shows a toast. Otherwise the text is parsed as a Double, appended, the field is
        // cleared, and the input panel is redrawn.
        addX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LagX.getText().toString().isEmpty()){
                    Toast.makeText(MathWorkActivity.this,"请先填写数据",Toast.LENGTH_LONG).show();
                }
                else{
                    try {
                        // Double.valueOf accepts text such as "1.5", "-2" or "1e3". Text such as
                        // "abc" throws and is handled by the toast below.
                        X.add(Double.valueOf(LagX.getText().toString()));
                    } catch (NumberFormatException e) {
                        Toast.makeText(MathWorkActivity.this,"请先填写数据",Toast.LENGTH_LONG).show();
                        return;
                    }
                    LagX.setText("");
                    updateInputData();
                }
            }
        });
        addY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LagY.getText().toString().isEmpty()){
                    Toast.makeText(MathWorkActivity.this,"请先填写数据",Toast.LENGTH_LONG).show();
                }
                else{
                    try {
                        Y.add(Double.valueOf(LagY.getText().toString()));
                    } catch (NumberFormatException e) {
                        Toast.makeText(MathWorkActivity.this,"请先填写数据",Toast.LENGTH_LONG).show();
                        return;
                    }
                    LagY.setText("");
                    updateInputData();
                }
            }
        });
        addX0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LagX0.getText().toString().isEmpty()){
                    Toast.makeText(MathWorkActivity.this,"请先填写数据",Toast.LENGTH_LONG).show();
                }
                else{
                    try {
                        X0.add(Double.valueOf(LagX0.getText().toString()));
                    } catch (NumberFormatException e) {
                        Toast.makeText(MathWorkActivity.this,"请先填写数据",Toast.LENGTH_LONG).show();
                        return;
                    }
                    LagX0.setText("");
                    updateInputData();
                }
            }
        });
        caculate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                updateOutputData();
            }
        });
    }

    private void updateOutputData(){
        // Resetting the text here means each run shows only the latest results, not text from
        // earlier runs.
        outputText = "output:";
        // Any empty list stops the calculation with a toast before the arrays are built.
        if (X.size() == 0 || Y.size() == 0 || X0.size() == 0){
            Toast.makeText(MathWorkActivity.this,"参数不全！！",Toast.LENGTH_LONG).show();
            return;
        }
        // The lists are copied into boxed Double arrays because the interpolation call takes
        // Double[].
        Double[] Xd = new Double[X.size()];
        Double[] Yd = new Double[Y.size()];
        Double[] X0d = new Double[X0.size()];
        Double [] Y0;
        for (int i = 0;i < X.size();i++){
            Xd[i] = X.get(i);
        }
        for (int i = 0;i < Y.size();i++){
            Yd[i] = Y.get(i);
        }
        for (int i = 0;i < X0.size();i++){
            X0d[i] = X0.get(i);
        }
        Y0 = NumericlAnalysis.Lag_interpolation_method(Xd,Yd,X0d);
        // Each result is followed by a space, so results 2.0 and 3.5 give "output:2.0 3.5 ".
        for (int i = 0;i < Y0.length;i++) {
            outputText += Y0[i] + " ";
        }
        output.setText(outputText);
    }
    
    void updateInputData(){
        String x = "";
        String y = "";
        String x0 = "";
        // Every value, including the last, is followed by "  ,", so X = [1.0, 2.0] shows "X:1.0
        // ,2.0  ,".
        for (int i = 0;i < X.size();i++){
            x += String.valueOf(X.get(i)) + "  ,";
        }
        for (int i = 0;i < Y.size();i++){
            y += String.valueOf(Y.get(i)) + "  ,";
        }
        for (int i = 0;i < X0.size();i++){
            x0 += String.valueOf(X0.get(i)) + "  ,";
        }
        input.setText(inputText + "\n  X:" + x + "\n  Y:"+y + "\n  X0:"+x0);
    }
    
    public static void setStatusBarTint(Activity activity, int color) {
        // The translucent-status flag exists only from KitKat (API 19), so it is set only there;
        // the tint manager is applied on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MathWorkActivity.setTranslucentStatus(activity, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(color);
    }
    private static void setTranslucentStatus(Activity activity, boolean on){
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // The flag is set or cleared with a bitmask so other window flags stay unchanged, and
        // setAttributes applies the result.
        if(on){
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
