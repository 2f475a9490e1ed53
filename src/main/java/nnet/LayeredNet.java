/*
 * Feed-forward network of logistic units with no bias terms, whose weights sit in a full
 * neuronCount by neuronCount matrix. The constructor numbers neurons consecutively, layer by
 * layer. activate and backpropagate read or change only entries from one layer to the next, while
 * randomlyInitWeights fills every entry. output runs a forward pass and returns the last layer's
 * activations; backpropagate takes that output with a target and adjusts the weights in place.
 */
package nnet;

import java.util.Random;

/**
 * Geschichtetes Feed-Forward-Netz mit logistischer Aktivierung. Die Neuronen sind
 * Schicht fuer Schicht ab der Eingabeschicht durchnummeriert; weights[i][j] ist
 * das Gewicht von Neuron i zu Neuron j.
 */
public class LayeredNet {
	float[][] weights;
	int[][] layers;
	Random random = new Random();
	
	public LayeredNet(int neuronCount,int[] layerSizes) {
		// neuronCount should equal the sum of layerSizes. For example, sizes {3,3,1} number the
		// neurons 0-2, 3-5 and 6, so 7 is needed. A smaller count makes indexing throw, and a
		// larger one leaves unused rows.
		weights = new float[neuronCount][neuronCount];
		layers = new int[layerSizes.length][];
		int n = 0;
		for(int l=0;l<layerSizes.length;l++) {
			layers[l] = new int[layerSizes[l]];
			for(int i=0;i<layerSizes[l];i++)
				layers[l][i] = n++;
		}
	}
	
	public float getWeight(int i,int j) {
		return weights[i][j];
	}
	
	public void setWeight(int i,int j,float w) {
		weights[i][j] = w;
	}
	
	public int neuronCount() {
		return weights.length;
	}
	
	public int[] inputNeurons() {
		return layers[0];
	}
	
	public int[] hiddenNeurons() {
		// With two layers there is no hidden layer, so a new empty array is returned. With more
		// than three layers, only the first hidden layer is returned.
		return layers.length>2 ? layers[1] : new int[0];
	}
	
	public int[] outputNeurons() {
		return layers[layers.length-1];
	}
	
	/**
	 * Berechnet die Aktivierung aller Neuronen; die Eingabeneuronen uebernehmen die Eingabe.
	 */
	float[] activate(float[] input) {
		float[] act = new float[weights.length];
		// input must hold at least as many values as the input layer; any extra values are
		// ignored.
		for(int i=0;i<layers[0].length;i++)
			act[layers[0][i]] = input[i];
		for(int l=1;l<layers.length;l++) {
			for(int j=0;j<layers[l].length;j++) {
				int to = layers[l][j];
				float sum = 0;
				for(int i=0;i<layers[l-1].length;i++)
					sum += weights[layers[l-1][i]][to] * act[layers[l-1][i]];
				// Logistic function: a sum of 0 gives 0.5, and a sum of 1 gives about 0.731.
				act[to] = (float)(1/(1+Math.exp(-sum)));
			}
		}
		return act;
	}
	
	public float[] output(float[] input) {
		float[] act = activate(input);
		int[] outs = outputNeurons();
		float[] out = new float[outs.length];
		for(int k=0;k<outs.length;k++)
			out[k] = act[outs[k]];
		return out;
	}
	
	/**
	 * Ein Gradientenschritt auf dem quadratischen Fehler zwischen out und target durch alle Schichten.
	 */
	public void backpropagate(float[] input,float[] target,float[] out,float learnrate) {
		// Activations are recomputed from input, while out is used as given. out should therefore
		// be this net's output for the same input, taken before any weight changes.
		float[] act = activate(input);
		float[] delta = new float[weights.length];
		int[] outs = outputNeurons();
		// Output delta is the error times the logistic slope out(1-out). For example, out 0.8 with
		// target 1 gives 0.2*0.16 = 0.032.
		for(int k=0;k<outs.length;k++)
			delta[outs[k]] = (target[k]-out[k]) * out[k]*(1-out[k]);
		// Runs from the last hidden layer back towards the input, so each layer finds the next
		// layer's deltas already set. The input layer gets no delta.
		for(int l=layers.length-2;l>0;l--) {
			for(int i=0;i<layers[l].length;i++) {
				int from = layers[l][i];
				float sum = 0;
				for(int j=0;j<layers[l+1].length;j++)
					sum += weights[from][layers[l+1][j]] * delta[layers[l+1][j]];
				delta[from] = act[from]*(1-act[from]) * sum;
			}
		}
		// Weights change only after every delta is known, so all deltas above were computed from
		// the old weights.
		for(int l=1;l<layers.length;l++)
			for(int j=0;j<layers[l].length;j++)
				for(int i=0;i<layers[l-1].length;i++)
					weights[layers[l-1][i]][layers[l][j]] += learnrate * delta[layers[l][j]] * act[layers[l-1][i]];
	}
	
	public void randomlyInitWeights(float min,float max) {
		// Every entry, unused ones included, gets min plus a fraction in [0,1) of the range.
		for(int i=0;i<weights.length;i++)
			for(int j=0;j<weights.length;j++)
				weights[i][j] = min + random.nextFloat()*(max-min);
	}
}
