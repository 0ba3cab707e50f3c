/*
 * A complex number in float precision with public mutable fields; the arithmetic methods return
 * new instances and never change this one. The static helpers build arrays from floats and parse
 * text such as "1,5 - 2i".
 */
package com.welmetra.digitalr.truck.utils;

import java.io.Serializable;
import java.util.Locale;

public class Complex implements Serializable{
	
	public float Re, Im;

	public Complex(float Re, float Im){
		this.Re = Re;
		this.Im = Im;
	}
	
	public Complex(Complex complex) {
		this.Re = complex.Re;
		this.Im = complex.Im;
	}
	
	/**
	 * Each slot gets its own copy of v, so changing the fields of one element leaves the others
	 * alone.
	 */
	public static Complex[] constantArray(Complex v, int size) {		
		Complex[] values = new Complex[size];
		
		for (int i = 0; i < size; i++)
			values[i] = new Complex(v);
		
		return values;
	}
	
	public static Complex[] fromFloatArray(float[] data) {
		return fromFloatArray(data, 1f);
	}
	
	public static Complex[] fromFloatArray(float[] data, float correctionFactor) {		
		int length = data.length;
		Complex[] values = new Complex[length];
		
		for (int i = 0; i < length; i++)
			values[i] = new Complex(data[i] / correctionFactor, 0);
		
		return values;
	}
	
	/**
	 * The length comes from real, so imag must be at least as long.
	 */
	public static Complex[] fromFloatArrays(float[] real, float[] imag) {
		int length = real.length;
		Complex[] values = new Complex[length];
		
		for (int i = 0; i < length; i++)
			values[i] = new Complex(real[i], imag[i]);
		
		return values;
	}
	
	/**
	 * "1,5 - 2i" becomes 1.5 - 2i: commas turn into dots, and text with neither " + " nor " - " is
	 * read as a pure real number with im left at 0.
	 */
	public static Complex fromString(String complexValueAsString){
		
		float re, im = 0;
		
		if(complexValueAsString.contains(" + ")){
			String real = complexValueAsString.substring(0, complexValueAsString.lastIndexOf(" + ")).replace(",", ".");
			
			// Any real part containing "Inf" maps to an infinity, which is negative when a minus
			// sign appears anywhere in it.
			if(real.contains("Inf"))
				re = real.contains("-") ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY;
			else
				re = Float.parseFloat(real.replace(" ", ""));

			// Adding 3 skips past the " + " separator.
			String imag = complexValueAsString.substring(complexValueAsString.lastIndexOf(" + ")+3).replace(",", ".").replace("i", "");
			im = Float.parseFloat(imag.replace(" ", ""));	
		}else if(complexValueAsString.contains(" - ")){
			String real = complexValueAsString.substring(0, complexValueAsString.lastIndexOf(" - ")).replace(",", ".");
		
			if(real.contains("Inf"))
				re = real.contains("-") ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY;
			else
				re = Float.parseFloat(real.replace(" ", ""));
			
			// Here the substring starts at the separator itself, so the minus sign is kept: " - 2"
			// becomes "-2" once the spaces are removed.
			String imag = complexValueAsString.substring(complexValueAsString.lastIndexOf(" - ")).replace(",", ".").replace("i", "");
			im = Float.parseFloat(imag.replace(" ", ""));	
		}
		else{
			re = Float.parseFloat(complexValueAsString.replace(",", ".").replace(" ", ""));			
		}	

		return new Complex(re, im);
	}
	
	public Complex add(float value){			
		return new Complex(this.Re + value, this.Im);		
	}
	
	public Complex add(Complex z) {			
		return new Complex(Re + z.Re, Im + z.Im);		
	}
	
	//compute conjugate
	public Complex getConjugate(){			
		return new Complex(Re, -Im);		
	}
	
	//compute exponential
	public Complex getExp(){		
		return new Complex((float)(Math.exp(Re) * Math.cos(Im)), (float)(Math.exp(Re) * Math.sin(Im)));		
	}
	
	//returns magnitude of complex number 
	public float getMagnitude(){		
		return (float) Math.sqrt(Re*Re + Im*Im);		
	}	
	
	//computes square root of "this" Complex
	public Complex getSqrt(){		
		// A zero imaginary part is handled separately, so a negative real gives the purely
		// imaginary root i·√(−Re).
		if(Im == 0){
			if(Re >= 0){
				//re No-negative, im 0 
				return new Complex((float)Math.sqrt(Re), (float) 0);
			}else{
				//re Negative, im 0
				return new Complex((float) 0, (float) Math.sqrt(-Re));
			}
		}else{
			// For 3 + 4i, r = 5, eta = √4 = 2 and delta = sign(4)·√1 = 1, giving 2 + i.
			float r = getMagnitude();     
	        float eta = (float) Math.sqrt((r + Re) / 2);
	        float delta = (float) (Math.signum(Im) * (Math.sqrt((r - Re) / 2)));
	        //re or im = any non-zero float number  
	        return new Complex(eta, delta);	        
		}
		
	}
	
	
	public Complex div(float val){		
		return new Complex(this.Re / val, this.Im / val);
	}
	
	public Complex div(Complex z) {	            
        // Multiplies by the conjugate of z and divides by |z|²; for z = 0, both parts come out as
        // float infinity or NaN.
        return new Complex((Re*z.Re + Im*z.Im) / (z.Re*z.Re + z.Im*z.Im),
				(Im*z.Re - Re*z.Im) / (z.Re*z.Re + z.Im*z.Im));
	}
	
	//returns squared magnitude, without the square root
	public float getSquaredMagnitude(){		
		return Re*Re + Im*Im;		
	}
	
	
	public Complex mul(float value) {			
		return new Complex(this.Re*value, this.Im*value);	
	}
	
	public Complex mul(Complex z) {	
        return new Complex(Re*z.Re - Im*z.Im, Re*z.Im + Im*z.Re);
	}

	@Override
	public String toString() {
		// One decimal in the default locale, so precision is lost and the decimal separator may be
		// a comma. A nonzero imaginary part is printed with an explicit sign and no spaces, for
		// example "1.5-2.0i".
		if(Im == 0)
			return String.format(Locale.getDefault(), "%1.1f", Re);
		else
			return String.format(Locale.getDefault(), "%1.1f%+1.1fi", Re, Im);
	}
}
